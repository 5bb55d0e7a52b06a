package io.nautilus.android.client.panel.subscription

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The subscription config sync ([DefaultSubscriptionSync]) as the app's start, the VPN service and
 * the view models use it.
 */
interface SubscriptionSync {
    val state: StateFlow<SyncState>
    val interval: StateFlow<SyncInterval>
    /** Emits when the session ends, so that a running tunnel is taken down. */
    val sessionInvalidated: Flow<Unit>
    fun activate()
    suspend fun bootstrap()
    suspend fun refresh(force: Boolean)
    suspend fun setInterval(interval: SyncInterval)
    /** Fetches when no config is stored or the stored one is older than the interval. */
    suspend fun syncIfNeeded()
}
