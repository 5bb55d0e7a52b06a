package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.panel.subscription.SubscriptionSync
import io.nautilus.android.client.panel.subscription.SyncInterval
import io.nautilus.android.client.panel.subscription.SyncState
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The subscription sync card of the Nodes tab and the sync section of the Subscription tab: when
 * the config was last fetched, a sync on demand, and how often it syncs on its own.
 */
class SubscriptionSyncViewModel(
    val sync: SubscriptionSync,
) : ViewModel() {

    val state: StateFlow<SyncState> = sync.state

    val interval: StateFlow<SyncInterval> = sync.interval

    /** Fetches the config now, however fresh it is (the sync button). */
    suspend fun syncNow() {
        sync.refresh(force = true)
    }

    /** Fetches the config when the screen opens, if none is stored or it is older than the interval. */
    suspend fun syncOnOpen() {
        sync.syncIfNeeded()
    }

    /** The interval the picker chose; it is kept for the next start. */
    fun setInterval(interval: SyncInterval) {
        viewModelScope.launch { sync.setInterval(interval) }
    }
}
