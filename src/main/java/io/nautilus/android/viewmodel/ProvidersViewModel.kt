/*
 * Keeps the Providers screen state in one MutableStateFlow, which refresh fills by loading rule
 * providers, rules and geo files in parallel, publishing them only when that refresh is still the
 * newest and subscription access is open. Two collectors started in init react to outside changes:
 * the core becoming ready triggers a refresh, losing access cancels the refresh and empties the
 * lists, and regaining access reloads. The update actions first check canUpdateResources and mark
 * rows busy before launching. Each captures accessGeneration so that messages and refreshes are
 * dropped if access changed while it ran. filteredRules is derived from the rules in state and the
 * query flow.
 */
package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.RuleInfo
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.getRuleProviders
import io.nautilus.android.client.internal.listRules
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.InvalidationReason
import io.nautilus.android.data.HomeDirProviderFilesSource
import io.nautilus.android.ui.components.UiText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import io.nautilus.android.client.panel.subscription.subscriptionAccess
import io.nautilus.android.client.panel.subscription.confirmedUnavailableReason
import org.xflash.android.R

/** ViewModel for the Providers screen — rule providers and rule sets. */
class ProvidersViewModel(
    val client: RealNautilusClient,
    private val files: HomeDirProviderFilesSource,
    private val watchdog: DefaultAvailabilityWatchdog,
) : ViewModel() {

    /**
     * Read from the watchdog's current snapshot at construction, with null meaning access is open;
     * it is declared before _state because the state's initializer reads it, and property
     * initializers run in declaration order.
     */
    internal var subscriptionUnavailableReason: InvalidationReason? =
        watchdog.snapshot.value.subscriptionAccess().confirmedUnavailableReason()
    /**
     * Raised by each refresh and on loss of access; a running refresh publishes only while its
     * captured value still equals this one.
     */
    private var refreshGeneration = 0L
    /**
     * Raised on every change of the access reason; update coroutines compare it with the value
     * they captured before launching.
     */
    internal var accessGeneration = 0L
    /**
     * The latest refresh coroutine, cancelled when a newer refresh starts or access is lost.
     */
    private var refreshJob: Job? = null
    /**
     * kernelReady counts both Running and Standby as ready; loaded stays false until a refresh
     * publishes or access is found unavailable.
     */
    internal val _state = MutableStateFlow(
        ProvidersUiState(
            providers = emptyList(),
            rules = emptyList(),
            geoFiles = emptyList(),
            updatingAll = false,
            progress = null,
            progressLabel = null,
            loaded = false,
            subscriptionReason = subscriptionUnavailableReason,
            kernelReady = client.coreState.value.let { core ->
                core == CoreState.Running || core == CoreState.Standby
            },
        )
    )
    val state: StateFlow<ProvidersUiState> = _state.asStateFlow()

    /**
     * The extra buffer lets tryEmit succeed without suspending while up to eight messages wait for
     * a slow collector; with no replay, messages sent while nobody collects are not kept.
     */
    internal val _events = MutableSharedFlow<UiText>(extraBufferCapacity = 8)
    val events: SharedFlow<UiText> = _events

    /**
     * An empty query lets every rule through; otherwise a rule matches when its payload contains
     * the query, ignoring case.
     */
    internal val _rulesQuery = MutableStateFlow("")
    val rulesQuery: StateFlow<String> = _rulesQuery.asStateFlow()

    /** Rules filtered by the active query, computed off the main thread. */
    val filteredRules: StateFlow<List<RuleInfo>> =
        state.map { it.rules }.distinctUntilChanged()
            .combine(_rulesQuery) { rules, q ->
                if (q.isEmpty()) rules else rules.filter { it.payload.contains(q, ignoreCase = true) }
            }
            .flowOn(Dispatchers.Default)
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5_000),
                emptyList(),
            )

    /**
     * With access already unavailable, no load starts and loaded is set at once, so the screen
     * shows the reason instead of waiting.
     */
    init {
        if (subscriptionUnavailableReason == null) {
            refresh()
        } else {
            _state.update { it.copy(loaded = true) }
        }
        // Refresh when the core becomes ready.
        viewModelScope.launch {
            // The old kernelReady is read before the update so only a not-ready to ready edge
            // refreshes; Standby to Running does not, since both count as ready.
            client.coreState.collect { core ->
                val nowRunning = core == CoreState.Running || core == CoreState.Standby
                val wasRunning = _state.value.kernelReady
                _state.update { it.copy(kernelReady = nowRunning) }
                if (nowRunning && !wasRunning && subscriptionUnavailableReason == null) {
                    refresh()
                }
            }
        }
        viewModelScope.launch {
            // A snapshot with the same reason is ignored, so repeated snapshots do not reset the
            // screen. On loss, refreshGeneration is raised so an in-flight refresh discards its
            // result even if it passes its check before the cancel takes effect; geo rows are
            // kept.
            watchdog.snapshot.collect { integrity ->
                val reason = integrity.subscriptionAccess().confirmedUnavailableReason()
                if (reason == subscriptionUnavailableReason) return@collect
                subscriptionUnavailableReason = reason
                accessGeneration += 1L
                if (reason == null) {
                    _state.update { it.copy(loaded = false, subscriptionReason = null) }
                    refresh()
                } else {
                    refreshGeneration += 1L
                    refreshJob?.cancel()
                    refreshJob = null
                    _state.update {
                        it.copy(
                            providers = emptyList(),
                            rules = emptyList(),
                            updatingAll = false,
                            progress = null,
                            progressLabel = null,
                            loaded = true,
                            subscriptionReason = reason,
                        )
                    }
                }
            }
        }
    }

    /**
     * Both open access and a ready core are required; every update action checks this before
     * starting.
     */
    internal fun canUpdateResources(): Boolean =
        subscriptionUnavailableReason == null && _state.value.kernelReady

    /**
     * Returns at once while access is unavailable; the prefix increment gives this run a
     * generation no earlier run holds.
     */
    fun refresh() {
        if (subscriptionUnavailableReason != null) return
        val generation = ++refreshGeneration
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // The three loads run as children of this scope, so if one fails the others are
            // cancelled and nothing is published.
            coroutineScope {
                val providerInfos = async { client.getRuleProviders() }
                val loadedRules = async { client.listRules() }
                val loadedGeo = async { files.listGeoFiles() }
                // Each row gets its provider file size looked up by name and starts not updating.
                val providers = providerInfos.await().map { info ->
                    RuleProviderRow(info, files.providerFileSize(info.name), false)
                }
                val geo = loadedGeo.await().map { row -> GeoFileUiRow(row, false) }
                // A newer refresh or a lost subscription supersedes this result.
                if (generation != refreshGeneration || subscriptionUnavailableReason != null) return@coroutineScope
                _state.update {
                    it.copy(
                        providers = providers,
                        rules = loadedRules.await(),
                        geoFiles = geo,
                        loaded = true,
                        subscriptionReason = null,
                    )
                }
            }
        }
    }

    /**
     * Flags every row the predicate accepts, since more than one geo file can share a target.
     */
    fun setGeoUpdating(match: (GeoFileUiRow) -> Boolean, busy: Boolean) {
        _state.update { s ->
            s.copy(geoFiles = s.geoFiles.map { if (match(it)) it.copy(updating = busy) else it })
        }
    }

    /** Set a rule provider's `updating` flag. */
    fun setProviderUpdating(name: String, busy: Boolean) {
        // Only rows with that exact name change; an unknown name leaves the list as it was.
        _state.update { s ->
            s.copy(providers = s.providers.map { if (it.info.name == name) it.copy(updating = busy) else it })
        }
    }

    /** The rules search field's text; [filteredRules] follows it. */
    fun setRulesQuery(query: String) {
        _rulesQuery.value = query
    }

    /**
     * Updates one rule provider (its row's button). Nothing starts while updates are not allowed,
     * or when the row is gone or already updating; the row is marked before the launch, so a
     * repeated tap finds it busy.
     */
    fun updateProvider(name: String) {
        if (!canUpdateResources()) return
        val row = _state.value.providers.firstOrNull { it.info.name == name }
        if (row == null || row.updating) return
        // Captured before launching so the work can tell whether access changed while it ran.
        val generation = accessGeneration
        setProviderUpdating(name, true)
        viewModelScope.launch {
            // The update itself runs in ProvidersViewModelUpdateProviderLambda, given this
            // ViewModel, the row name and the captured generation.
            ProvidersViewModelUpdateProviderLambda(this@ProvidersViewModel, name, generation).run()
        }
    }

    /**
     * Updates the geo files of one kind ([GeoFileRow.target][io.nautilus.android.data.GeoFileRow]).
     * Only one geo update runs at a time, and none during the bulk update.
     */
    fun updateGeo(target: String) {
        if (!canUpdateResources()) return
        val current = _state.value
        if (current.updatingAll || current.geoFiles.any { it.updating }) return
        val generation = accessGeneration
        // The message uses the file name of the first row with this target, falling back to the
        // target string when no row matches.
        val name = current.geoFiles.firstOrNull { it.file.target == target }?.file?.name ?: target
        setGeoUpdating({ it.file.target == target }, true)
        viewModelScope.launch {
            val ok = client.updateGeo(target)
            // Cleared even when access changed meanwhile: a loss of access keeps the geo rows.
            setGeoUpdating({ it.file.target == target }, false)
            // Messages and the refresh are skipped if access changed or is unavailable, so a stale
            // result does not refill the lists.
            if (generation != accessGeneration || subscriptionUnavailableReason != null) return@launch
            if (ok) {
                _events.tryEmit(UiText.Res(R.string.providers_geo_updated_fmt, listOf(name)))
                // A successful update refreshes so the rows show the new files.
                refresh()
            } else {
                _events.tryEmit(UiText.Res(R.string.providers_geo_update_failed_fmt, listOf(name)))
            }
        }
    }

    /**
     * Updates every rule provider one by one, then all geodata in one step, with progress and a
     * summary message.
     */
    fun updateAll() {
        if (!canUpdateResources()) return
        val current = _state.value
        // updatingAll is set before the launch, so a repeated call is ignored until the finally
        // block clears it.
        if (current.updatingAll) return
        val generation = accessGeneration
        _state.update { it.copy(updatingAll = true) }
        viewModelScope.launch {
            var failed = 0
            try {
                // The provider list is taken once, so rows added by a later refresh are not
                // updated in this run.
                val providers = _state.value.providers
                // With three providers totalSteps is 4: providers show steps 1 to 3 and geodata
                // shows 4 of 4.
                val totalSteps = providers.size + 1 // + one step for geodata
                // Rule providers first (each row's working indicator), then geodata once.
                providers.forEachIndexed { index, row ->
                    if (generation != accessGeneration || !canUpdateResources()) return@launch
                    val step = index + 1
                    _state.update {
                        it.copy(progress = step to totalSteps, progressLabel = UiText.Raw(row.info.name))
                    }
                    setProviderUpdating(row.info.name, true)
                    val ok = client.updateRuleProvider(row.info.name)
                    setProviderUpdating(row.info.name, false)
                    // A failed provider is counted and the loop goes on to the next one.
                    if (!ok) failed++
                }
                // The geodata step calls updateGeo with null, and every geo row is shown busy
                // while it runs.
                _state.update { s ->
                    s.copy(
                        geoFiles = s.geoFiles.map { it.copy(updating = true) },
                        progress = totalSteps to totalSteps,
                        progressLabel = ProvidersUiState.GEO_STEP,
                    )
                }
                if (generation != accessGeneration || !canUpdateResources()) return@launch
                if (!client.updateGeo(null)) failed++
                if (generation == accessGeneration && subscriptionUnavailableReason == null) {
                    if (failed == 0) {
                        _events.tryEmit(UiText.Res(R.string.providers_update_all_done))
                    } else {
                        _events.tryEmit(UiText.Plural(R.plurals.providers_update_all_failed_fmt, failed, listOf(failed)))
                    }
                    refresh()
                }
            } finally {
                // Runs on completion, early return and cancellation, so no row, progress or bulk
                // flag is left set.
                _state.update { s ->
                    s.copy(
                        providers = s.providers.map { it.copy(updating = false) },
                        geoFiles = s.geoFiles.map { it.copy(updating = false) },
                        updatingAll = false,
                        progress = null,
                        progressLabel = null,
                    )
                }
            }
        }
    }
}
