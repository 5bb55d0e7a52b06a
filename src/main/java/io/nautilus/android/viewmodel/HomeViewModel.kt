/*
 * Exposes home screen state: the node in use, built from the node repository's snapshot and rates,
 * the last non-null node, and dashboard stats. Four client flows are merged into one event stream
 * and folded by the reducer, starting from the cache's saved stats. Each result is written back to
 * the cache, so a later collection resumes from it. The reducer reads this model's clocks and
 * cache.
 */
package io.nautilus.android.viewmodel

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.panel.nodes.NodeSelectionRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.stateIn

/**
 * cache is public because the reducer reads and resets its session fields through model.cache.
 */
class HomeViewModel(
    repository: NodeSelectionRepository,
    client: RealNautilusClient,
    val cache: DashboardStatsCache,
) : ViewModel() {

    /** Источники времени: настенные часы и монотонные. */
    val now: () -> Long = { System.currentTimeMillis() }

    /**
     * Monotonic time since boot, so intervals between traffic ticks are not skewed by wall-clock
     * changes.
     */
    val elapsedNow: () -> Long = { SystemClock.elapsedRealtime() }

    /**
     * Built on first use inside the stats fold, and NONE skips locking; passing this gives the
     * reducer the clocks and cache.
     */
    private val reducer: HomeViewModelStatsReducer by lazy(LazyThreadSafetyMode.NONE) {
        HomeViewModelStatsReducer(client, this)
    }

    /**
     * Последний ненулевой [CurrentNodeUi] из [currentNode]; не сбрасывается,
     * когда [currentNode] становится `null`.
     */
    private val _lastKnownNode = MutableStateFlow<CurrentNodeUi?>(null)
    val lastKnownNode: StateFlow<CurrentNodeUi?> = _lastKnownNode.asStateFlow()

    /** The node in use, from the core's proxy snapshot and the panel's rates; null while the core is down. */
    val currentNode: StateFlow<CurrentNodeUi?> = combine(
        repository.snapshot,
        repository.rates,
    ) { snap, rates -> currentNodeUiFor(snap, rates) }
        .onEach { if (it != null) _lastKnownNode.value = it }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Главная статистика дашборда: события ядра сворачиваются редьюсером,
     * последнее значение сохраняется в [cache].
     */
    val stats: StateFlow<DashboardStats> = flow {
        // Wrapping in flow defers building the pipeline, so the scan seed cache.lastStats is read
        // each time collection starts, not once at construction.
        emitAll(
            merge<StatsEvent>(
                client.coreState.map { StatsEvent.CoreStateChanged(it) },
                client.trafficFlow
                    .onEach { cache.lastTrafficTick = it }
                    .map { StatsEvent.TrafficTick(it) },
                client.totalTrafficFlow.filterNotNull().map { StatsEvent.TotalTrafficChanged(it) },
                client.connectionsFlow.map { StatsEvent.ConnectionsChanged(it) },
            )
                .scan(cache.lastStats) { current, event -> reducer.reduce(current, event) }
                .onEach { cache.lastStats = it },
        )
    }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), cache.lastStats)
}
