package io.nautilus.android.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.nautilus.android.client.CoreState
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.version
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Debug info dialog. Exposes the core state, traffic and subscription config as live flows,
 * plus the app's data and cache directories.
 */
class DebugInfoViewModel(
    client: RealNautilusClient,
    val subscriptionConfigStore: SubscriptionConfigStore,
    context: Context,
) : ViewModel() {

    val coreState: StateFlow<CoreState> = client.coreState

    val runningSinceMs: StateFlow<Long?> = client.runningSinceMs

    /** Core version. Loaded once on entry. */
    val coreVersion: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Keep this below coreVersion: initializers run in source order, so an earlier init would
     * write to a field not yet set. Stays null until the call returns.
     */
    init {
        viewModelScope.launch { coreVersion.value = client.version() }
    }

    /** Traffic sample while the core is running, null otherwise. */
    val traffic = combine(
        coreState,
        client.trafficFlow,
    ) { state, sample ->
        if (state == CoreState.Running) sample else null
    }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), null)

    /**
     * Reads the stored YAML once per upstream start, on the IO dispatcher. After five seconds
     * without collectors the upstream stops, and the next collector re-reads it.
     */
    val subscriptionConfig: StateFlow<String?> = kotlinx.coroutines.flow.flow {
        emit(subscriptionConfigStore.read()?.yaml)
    }
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000L), null)

    /** Absolute path of the app's files directory. */
    val dataDir: String = context.filesDir.absolutePath

    /** Absolute path of the app's cache directory. */
    val cacheDir: String = context.cacheDir.absolutePath
}
