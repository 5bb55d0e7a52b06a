/*
 * Composable lambda that calls SpinningRefreshIcon_iPRSM58 again with the stored color, size and
 * default flags. It forces bit 1 into the stored changed flags and ignores the incoming mask.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

class AuthScreenKtLambda69(
  @JvmField val color: Long,
  @JvmField val size: Float,
  @JvmField val changedFlags: Int,
  @JvmField val defaultFlags: Int,
) : (GapComposer, Int) -> Unit {
  override fun invoke(composer: GapComposer, changed: Int) {
    val updateChangedFlags = Updater.updateChangedFlags(changedFlags or 1)
    AuthScreenKt.SpinningRefreshIcon_iPRSM58(color, size, composer, updateChangedFlags, defaultFlags)
  }
}
