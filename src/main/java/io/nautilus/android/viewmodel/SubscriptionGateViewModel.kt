package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.nautilus.android.client.panel.subscription.AvailabilitySnapshot
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.SubscriptionAccess
import io.nautilus.android.client.panel.subscription.subscriptionAccess

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Requires the watchdog's snapshot to be a StateFlow, since its current value seeds the initial
 * state.
 */
class SubscriptionGateViewModel(
    val watchdog: DefaultAvailabilityWatchdog,
) : ViewModel() {

    val invalidations = watchdog.invalidations

    /**
     * Eager sharing with the current snapshot as seed means readers never see a placeholder value.
     */
    val subscriptionAccess: StateFlow<SubscriptionAccess> = watchdog.snapshot
        .map(AvailabilitySnapshot::subscriptionAccess)
        .stateIn(viewModelScope, SharingStarted.Eagerly, watchdog.snapshot.value.subscriptionAccess())

    /**
     * Connecting goes ahead while the panel could not be asked (access Unconfirmed); this asks it
     * again at once, so that a confirmed loss still reaches [invalidations] and stops the tunnel.
     */
    suspend fun passConfirm() {
        watchdog.refresh(force = true)
    }

    /**
     * Detail pages the gate asks the shell to open over the nodes tab. Nothing in this build asks for
     * one (no notification or link carries a page), so the flow ends at once.
     */
    @Suppress("UNUSED_PARAMETER")
    fun openRouteRequests(context: Context): Flow<String> = emptyFlow()
}
