/*
 * Restarts ToolLinkRow with the captured row arguments when it is invoked with a composer.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.vector.ImageVector

@Suppress("FunctionName")
class ToolsScreenLambda20(
    val title: String,
    val subtitle: String,
    val icon: ImageVector?,
    val selected: Boolean,
    val enabled: Boolean,
    val loading: Boolean,
    val trailing: Boolean,
    val progress: Float?,
    val trailingContent: Function2<GapComposer, Int, Any?>?,
    val onClick: () -> Unit,
    val changedFlags: Int,
    val defaultFlags: Int
  ) : Function2<GapComposer, Int, Unit> {
  override fun invoke(composer: GapComposer, changed: Int) {
    // Bit 0 is forced on in the captured changed flags so that the row recomposes. defaultFlags
    // passes through unchanged, so the same parameters keep their defaults.
    ToolLinkRow(title, subtitle, icon, selected, enabled, loading, trailing, progress, trailingContent, onClick, composer, Updater.updateChangedFlags(changedFlags or 1), defaultFlags)
  }
}
