/*
 * A recomposition entry that calls PingSpinner_Iv8Zu3U again with its captured colour and size. It
 * ORs 1 into the stored changedBits before updateChangedFlags and ignores the incoming changed
 * value.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

class PingSpinnerContent(
    private val color: Long,
    private val size: Float,
    private val changedBits: Int
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, changed: Int) {
        PingSpinner_Iv8Zu3U(
            color,
            size,
            composer,
            Updater.updateChangedFlags(flags = changedBits or 1)
        )
    }
}
