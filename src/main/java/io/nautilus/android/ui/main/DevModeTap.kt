package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.xflash.android.R

/**
 * Counts a tap on the home brand tile at [nowMs] (epoch ms) into [DevMode.taps]: a tap within 1.5 s
 * of the last one extends the streak, a later one starts it again, and the seventh tap of a streak
 * unlocks dev mode. Once unlocked, taps count for nothing.
 */
fun countDevModeTap(nowMs: Long): TapResult {
    if (DevMode._unlocked.value) return TapResult(0, false)
    val taps = DevMode.taps
    val next = if (taps.count != 0 && nowMs - taps.lastMs <= 1500L) TapState(taps.count + 1, nowMs) else TapState(1, nowMs)
    DevMode.taps = next
    if (next.count < 7) return TapResult(next.count, false)
    DevMode._unlocked.value = true
    return TapResult(next.count, true)
}

/**
 * The home screen's brand-tile tap, as the shell hands it to [HomeScreen]'s onBrandTap: counts the
 * tap, and the tap that unlocks dev mode shows `tools_dev_mode_unlocked` on the shell's
 * [snackbarHostState] (launched in [scope], as showing a snackbar suspends until it goes).
 */
fun devModeTap(context: Context, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    if (!countDevModeTap(System.currentTimeMillis()).unlockedNow) return
    val message = context.getString(R.string.tools_dev_mode_unlocked)
    scope.launch { snackbarHostState.showSnackbar(message) }
}
