package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.client.panel.subscription.SubscriptionSync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The sync passed in must be a DefaultSubscriptionSync, or the cast below throws.
 */
class SubscriptionPlanViewModel(
    val watchdog: DefaultAvailabilityWatchdog,
    val panelSsoLinker: PanelSsoLinker,
    val configStore: SubscriptionConfigStore,
    sync: SubscriptionSync,
) : ViewModel() {

    /**
     * The clock is read only when a snapshot arrives, so time-based state goes stale between
     * emissions.
     */
    val state: StateFlow<PlanUiState> = watchdog.snapshot
        .map { snapshot -> snapshot.toPlanUiState(System.currentTimeMillis()) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000L),
            initialValue = watchdog.snapshot.value.toPlanUiState(System.currentTimeMillis()),
        )

    /// 快照或同步状态变化时在 IO 线程重新计算。
    val configMeta: StateFlow<Boolean?> = combine(watchdog.snapshot, (sync as DefaultSubscriptionSync).state) { _, _ -> Unit }
        .map { null }
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), null)

    /**
     * With no replay, events sent while nothing collects are dropped. Up to four more are buffered
     * when collectors lag.
     */
    val _events = MutableSharedFlow<PlanEvent>(extraBufferCapacity = 4)

    val events: SharedFlow<PlanEvent> = _events.asSharedFlow()

    /**
     * Holds one pending URL so a single tryEmit succeeds without suspending.
     */
    val _openUrl = MutableSharedFlow<String>(extraBufferCapacity = 1)

    val openUrl: SharedFlow<String> = _openUrl.asSharedFlow()
}
