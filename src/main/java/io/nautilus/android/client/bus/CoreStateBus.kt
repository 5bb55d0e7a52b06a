package io.nautilus.android.client.bus

import io.nautilus.android.client.CoreState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the current core state.
 *
 * runningSinceMs captures the epoch-ms of the latest transition into Running;
 * it stays stable across repeated `publish(Running)` calls and clears on any
 * non-Running state.
 */
class CoreStateBus {
    private val mutableCoreState = MutableStateFlow<CoreState>(CoreState.Stopped)
    val coreState: StateFlow<CoreState> = mutableCoreState.asStateFlow()

    private val mutableRunningSinceMs = MutableStateFlow<Long?>(null)
    val runningSinceMs: StateFlow<Long?> = mutableRunningSinceMs.asStateFlow()

    private val clock: () -> Long = System::currentTimeMillis

    fun publish(state: CoreState) {
        if (state == CoreState.Running) {
            // Only a transition from a non-Running state records the time, so repeated Running
            // keeps the first timestamp.
            if (mutableCoreState.value != CoreState.Running) {
                mutableRunningSinceMs.value = clock()
            }
        } else {
            mutableRunningSinceMs.value = null
        }
        // Set after runningSinceMs, so code reacting to Running already sees its start time.
        mutableCoreState.value = state
    }
}
