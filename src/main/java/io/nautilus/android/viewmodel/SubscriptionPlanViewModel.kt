package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.client.panel.subscription.SubscriptionSync
import io.nautilus.android.ui.components.UiText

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
import kotlinx.coroutines.launch

import org.xflash.android.R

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
    val configMeta: StateFlow<ConfigMeta?> = combine(watchdog.snapshot, (sync as DefaultSubscriptionSync).state) { _, _ -> Unit }
        .map {
            configStore.read()?.let { config ->
                // Size in KiB and the first 8 hex digits of the SHA-256, for the details card.
                ConfigMeta("%.1f KB".format(config.yaml.toByteArray().size / 1024.0), config.sha256.take(8))
            }
        }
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

    /** Asks the panel for the plan when the tab opens; not again within 10 s of the last ask. */
    suspend fun load() {
        watchdog.refresh(force = false)
    }

    /** Asks the panel again after it could not be reached (the notice's retry). */
    fun retry() {
        viewModelScope.launch { watchdog.refresh(force = true) }
    }

    /**
     * Opens the plan page [target] (a [buildPlanUrl] path; empty for the plain plan page) on the
     * panel website, signed in through the SSO link: the screen opens what [openUrl] emits.
     */
    fun openUrl(target: String) {
        viewModelScope.launch {
            when (val outcome = panelSsoLinker.resolve(target.ifEmpty { buildPlanUrl(null, null) })) {
                is PanelLinkOutcome.Open -> _openUrl.emit(outcome.url)
                PanelLinkOutcome.NotConfigured ->
                    _events.tryEmit(PlanEvent(UiText.Res(R.string.account_panel_not_configured)))
                // The session ended meanwhile; the sign-out leaves this tab.
                PanelLinkOutcome.SessionGone -> Unit
            }
        }
    }
}
