/*
 * Lets Compose restart a RoundIconButton call by storing its arguments and replaying them with a
 * new composer.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.vector.ImageVector

/** Restart lambda that re-invokes RoundIconButton with its captured arguments. */
class RoundIconButtonContent(
    private val icon: ImageVector,
    private val enabled: Boolean,
    private val label: String,
    private val onClick: () -> Unit,
    private val flags: Int,
) : (GapComposer, Int) -> Unit {
    override operator fun invoke(composer: GapComposer, changed: Int) {
        // Setting bit 0 marks the replay as forced before updateChangedFlags passes the flags on.
        RoundIconButton(icon, enabled, label, onClick, composer, Updater.updateChangedFlags(flags or 0x1))
    }
}
