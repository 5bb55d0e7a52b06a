/*
 * Reads the current connection phase and rewrites the connected, connecting and disconnecting
 * flags of the shared UI state to match. Disconnected always writes, while Connecting and
 * Connected write only when the flags are not already in the target shape.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.nautilus.android.viewmodel.ConnectionPhase

/**
 * Mirrors the connection phase into the UI state's connection flags.
 */
internal class ConnectionPhaseSync(
    private val uiState: MutableState<AndroidUiState>,
    private val phase: State<ConnectionPhase>,
) {
    /**
     * Does not suspend; the suppression silences the lint warning about that.
     */
    @Suppress("RedundantSuspendModifier")
    suspend fun sync() {
        when (phase.value) {
            // Clears all three flags, including disconnecting, which no phase here ever sets.
            ConnectionPhase.Disconnected ->
                uiState.value = uiState.value.copy(connected = false, connecting = false, disconnecting = false)
            ConnectionPhase.Connecting ->
                if (!uiState.value.connected && !uiState.value.connecting) {
                    uiState.value = uiState.value.copy(connecting = true, disconnecting = false)
                }
            ConnectionPhase.Connected ->
                if (!uiState.value.connected) {
                    uiState.value = uiState.value.copy(connected = true, connecting = false, disconnecting = false)
                }
        }
    }
}
