/*
 * Two suspend helpers feed home-screen state from coroutines: one raises a loading flag only if
 * nodes are still loading after a short wait, the other refreshes a timestamp every second.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State
import io.nautilus.android.viewmodel.NodesUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun ProduceStateScope<Boolean>.setLoadingAfterDelay(nodes: State<NodesUiState>) {
    value = false
    if (nodes.value !is NodesUiState.Loading) return
    // The value becomes true only after 250 ms; if the coroutine is cancelled during the wait, the
    // assignment is never reached and the value stays false.
    delay(250)
    value = true
}

internal suspend fun CoroutineScope.tickClock(now: MutableState<Long>) {
    while (isActive) {
        delay(1_000)
        now.value = System.currentTimeMillis()
    }
}
