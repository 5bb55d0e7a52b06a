/*
 * Replays one of two overlays with a stored flag: kind 0 selects PushPill, and any other kind
 * selects CaptchaVerifyingOverlay.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

internal class OverlayFlagContent(
    @Suppress("UNUSED_PARAMETER") changed: Int,
    private val kind: Int,
    private val flag: Boolean,
) : Function2<GapComposer?, Int, Unit> {
    override fun invoke(composer: GapComposer?, recomposeFlags: Int) {
        // The changed argument is not kept, so both branches pass only the constant 1 through
        // Updater.updateChangedFlags.
        when (kind) {
            0 -> PushPill(flag, composer, Updater.updateChangedFlags(1))
            else -> CaptchaVerifyingOverlay(flag, composer, Updater.updateChangedFlags(1))
        }
    }
}
