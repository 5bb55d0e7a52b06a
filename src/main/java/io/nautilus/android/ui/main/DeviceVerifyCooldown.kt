/*
 * Drives a per-second countdown through a shared Compose state that the UI can observe.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal class DeviceVerifyCooldown(
    private val cooldownSeconds: Int,
    private val remaining: MutableState<Int>,
) {
    // Counts [remaining] down from [cooldownSeconds], one step per second.
    suspend fun run() {
        remaining.value = cooldownSeconds
        // A zero or negative start skips the loop; a start of 3 yields 3, 2, 1, 0.
        while (remaining.value > 0) {
            delay(1000)
            remaining.value = remaining.value - 1
        }
    }
}
