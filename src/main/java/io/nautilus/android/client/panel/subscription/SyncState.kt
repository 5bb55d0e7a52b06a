/*
 * Sync status takes one of four shapes; Error adds a fault and Unavailable adds an invalidation
 * reason.
 */
package io.nautilus.android.client.panel.subscription

import io.nautilus.android.client.fault.AppFault

sealed interface SyncState {
    /**
     * Every variant overrides this, so callers can read it without matching on the variant.
     */
    val lastSyncAtMs: Long?

    data class Idle(override val lastSyncAtMs: Long?) : SyncState
    data class Syncing(override val lastSyncAtMs: Long?) : SyncState
    data class Error(val fault: AppFault, override val lastSyncAtMs: Long?) : SyncState
    data class Unavailable(val reason: InvalidationReason, override val lastSyncAtMs: Long?) : SyncState
}
