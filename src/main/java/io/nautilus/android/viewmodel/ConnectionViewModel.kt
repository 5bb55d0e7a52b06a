/*
 * Turns the client's core state into the three-phase connection status the UI shows. The flow is
 * seeded by mapping the current core state right away, so a new collector sees the correct phase
 * before any upstream emission.
 */
package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.internal.RealNautilusClient
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** VM-side mapping CoreState → ConnectionPhase */
class ConnectionViewModel(client: RealNautilusClient) : ViewModel() {
    val phase: StateFlow<ConnectionPhase> = client.coreState
        .map { it.toPhase() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), client.coreState.value.toPhase())
}

private fun CoreState.toPhase(): ConnectionPhase = when (this) {
    CoreState.Running -> ConnectionPhase.Connected
    CoreState.Starting -> ConnectionPhase.Connecting
    // Any Error, whatever it carries, shows as Disconnected, the same as Stopped and Standby.
    CoreState.Stopped, CoreState.Standby, is CoreState.Error -> ConnectionPhase.Disconnected
}
