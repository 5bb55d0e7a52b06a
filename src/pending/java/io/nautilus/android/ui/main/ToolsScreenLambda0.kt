/*
 * Restarts ToolsScreen with the arguments captured at construction, forwarding the composer it
 * receives.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import io.nautilus.android.viewmodel.ToolsViewModel

@Suppress("FunctionName")
class ToolsScreenLambda0(
    val onNavigate: (String) -> Unit,
    val onSelect: (String) -> Unit,
    val enabled: Boolean,
    val title: String,
    val phase: UpdateDownloadPhase,
    val progress: Float,
    val colorA: Long,
    val colorB: Long,
    val onCheck: () -> Unit,
    val onInstall: () -> Unit,
    val onRetry: () -> Unit,
    val modifier: Modifier,
    val model: ToolsViewModel,
    flags: Int
  ) : Function2<GapComposer, Int, Unit> {
  override fun invoke(composer: GapComposer, changed: Int) {
    // Updater.updateChangedFlags(1) passes only bit 0. By Compose's convention, that bit forces
    // the restarted call to recompose instead of skipping on unchanged arguments.
    ToolsScreen(onNavigate, onSelect, enabled, title, phase, progress, colorA, colorB, onCheck, onInstall, onRetry, modifier, model, composer, Updater.updateChangedFlags(1))
  }
}
