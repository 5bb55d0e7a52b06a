/*
 * Adapts a captured app info and icon size into a composer-and-flags slot that composes AppIcon
 * whenever it is invoked.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.unit.Dp

/** Content slot that composes [AppIcon] with the captured arguments. */
class AppIconContent(
    private val info: AppInfo?,
    private val size: Dp,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changedFlags: Int) {
        // The incoming changedFlags are ignored, and the fixed value 48 or 1 (49) is passed
        // instead.
        val changed = Updater.updateChangedFlags(48 or 1)
        AppIcon(info, size, composer, changed)
    }
}
