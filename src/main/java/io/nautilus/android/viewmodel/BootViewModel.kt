package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import io.nautilus.android.client.assets.RuleAssetInstaller
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.fault.toFault
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.api.AndroidCommConfig
import io.nautilus.android.client.panel.api.CommConfigCache
import io.nautilus.android.client.panel.api.PanelApi
import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.client.panel.auth.AuthRepository
import io.nautilus.android.client.panel.auth.AuthState
import io.nautilus.android.client.panel.subscription.SessionEdge
import io.nautilus.android.client.panel.subscription.sessionEdge

import kotlinx.coroutines.Job
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BootViewModel(
    private val api: PanelApi,
    private val ruleAssets: RuleAssetInstaller,
    private val cache: CommConfigCache,
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow<BootState>(BootState.Loading)
    val state: StateFlow<BootState> = _state.asStateFlow()

    /** Only one refresh runs at a time; starting a new one cancels the previous. */
    private var refreshJob: Job? = null

    init {
        // Install rule assets in parallel with the config fetch.
        viewModelScope.launch { ruleAssets.ensureInstalled() }
        // Cached config is shown as Ready at once and then refreshed in the background;
        // without a cache, fall back to a blocking fetch.
        refreshJob = viewModelScope.launch {
            val cachedConfig = withContext(cache.io) { cache.read() }
            if (cachedConfig != null) {
                _state.value = BootState.Ready(cachedConfig) // instant
                // A null result from refreshFrom leaves the cached Ready in place.
                refreshFrom(cache, api)?.let { _state.value = BootState.Ready(it) } // background refresh
            } else {
                bootOnce(skipSplashFloor = true) // cold: fetch, then Ready|Error
            }
        }
        // On sign-out, restart the background config refresh.
        viewModelScope.launch {
            authRepository.authState.sessionEdges().collect { edge ->
                if (edge == SessionEdge.SignedOut) {
                    // Cancelling here also stops a cold boot still in flight, so without a Ready
                    // config a full boot runs again, ending in Ready or Error.
                    refreshJob?.cancel()
                    refreshJob = viewModelScope.launch {
                        if (_state.value is BootState.Ready) {
                            refreshFrom(cache, api)?.let { _state.value = BootState.Ready(it) }
                        } else {
                            bootOnce(skipSplashFloor = true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Boots again after an error (the error screen's button). The error stays shown, marked retrying,
     * until the attempt ends; a network fault may come from a stale panel address, so that is
     * resolved again first.
     */
    fun retry() {
        val error = _state.value as? BootState.Error ?: return
        if (error.retrying) return
        if (error.fault == AppFault.Network) PanelEndpoints.resolved = null
        _state.value = error.copy(retrying = true)
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch { bootOnce(skipSplashFloor = false) }
    }

    // One boot attempt: fetch the config, store it in the cache and publish Ready, or Error on
    // failure. Unless skipSplashFloor is set, the result is held back until at least 600ms have
    // passed since the attempt started.
    private suspend fun bootOnce(skipSplashFloor: Boolean) {
        val start = System.currentTimeMillis()
        val next = try {
            val config = api.commConfig()
            // The config is cached before Ready is published; a failed write still publishes
            // Ready, and the next start fetches again.
            try {
                withContext(cache.io) { cache.write(config) }
            } catch (e: IOException) {
            }
            BootState.Ready(config)
        } catch (e: PanelApiException) {
            // Only Server failures carry an "HTTP <status>" detail; other PanelApiException cases
            // give null. Any other exception type is not caught here.
            BootState.Error(e.toFault(), (e as? PanelApiException.Server)?.let { "HTTP ${it.status}" }, false)
        }
        if (!skipSplashFloor) {
            // For example, a fetch and cache write taking 250ms wait another 350ms, and one taking
            // 800ms gives -200, which is clamped to no wait.
            val remaining = MIN_SPLASH_MS - (System.currentTimeMillis() - start)
            delay(remaining.coerceAtLeast(0L))
        }
        _state.value = next
    }

    /** Fetches the config and caches it; null when that fails, so the config shown stays. */
    private suspend fun refreshFrom(cache: CommConfigCache, api: PanelApi): AndroidCommConfig? = try {
        api.commConfig().also { withContext(cache.io) { cache.write(it) } }
    } catch (e: PanelApiException) {
        null
    } catch (e: IOException) {
        null
    }

    /** The session edge of each change of the auth state, after the first state. */
    private fun Flow<AuthState>.sessionEdges(): Flow<SessionEdge> = flow {
        var previous: AuthState? = null
        collect { current ->
            previous?.let { emit(sessionEdge(it, current)) }
            previous = current
        }
    }

    private companion object { const val MIN_SPLASH_MS = 600L }
}
