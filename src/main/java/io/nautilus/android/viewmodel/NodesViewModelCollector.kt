package io.nautilus.android.viewmodel

import io.nautilus.android.client.panel.subscription.SyncState
import kotlinx.coroutines.flow.drop

/**
 * Holds the long-lived reactive collect loops of [NodesViewModel].
 */
class NodesViewModelCollector(private val model: NodesViewModel) {
    suspend fun collectCoreState() {
        // The first emission is dropped, so only later changes reach the collector.
        model.client.coreState
            .drop(1)
            .collect { _ -> }
    }

    suspend fun collectWatchdogSnapshot() {
        model.watchdog.snapshot
            .collect { _ -> }
    }

    suspend fun collectSyncState() {
        var syncSeeded = false
        var lastSyncAt: Any? = null

        model.sync.state
            .collect { state ->
                if (state is SyncState.Idle) {
                    // Refresh only when a later sync finished after the first idle state was seen.
                    if (syncSeeded && state.lastSyncAtMs != lastSyncAt) {
                        model.refresh()
                    }
                    // The first Idle only records its timestamp; a later Idle with a different
                    // lastSyncAtMs triggers a refresh.
                    syncSeeded = true
                    lastSyncAt = state.lastSyncAtMs
                }
            }
    }

    suspend fun collectRates() {
        model.selectionRepo.rates
            .collect { _ -> }
    }
}
