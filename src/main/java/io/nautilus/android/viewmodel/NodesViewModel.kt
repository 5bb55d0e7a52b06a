/*
 * Drives the node list screen. refresh() reads the stored subscription config and parses it into
 * nodes. overlayAndPublish() adds live kernel data to those nodes: delays, the current node, the
 * select group and tag groups. publish() then searches, tag-filters and sorts the result into the
 * StateFlow the UI reads. Collectors on core state, node rates and the availability watchdog
 * either re-run the overlay or wipe all derived state. Three generation counters let newer work
 * discard results that older, still-running coroutines bring back late.
 */
package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.getProxies
import io.nautilus.android.client.internal.selectProxy
import io.nautilus.android.client.panel.nodes.NodeRateCacheKt.displayRateFor
import io.nautilus.android.client.panel.nodes.NodeSelectionRepository
import io.nautilus.android.client.panel.nodes.ParsedNode
import io.nautilus.android.client.panel.nodes.SubscriptionNodeParser
import io.nautilus.android.client.panel.nodes.TagGroup
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.InvalidationReason
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.client.panel.subscription.SubscriptionSync
import io.nautilus.android.client.panel.subscription.confirmedUnavailableReason
import io.nautilus.android.client.panel.subscription.subscriptionAccess
import io.nautilus.android.ui.components.UiText
import io.nautilus.android.viewmodel.NodesViewModelKt.GROUP_UNAVAILABLE_TOAST
import io.nautilus.android.viewmodel.NodesViewModelKt.NOT_RUNNING_TOAST
import io.nautilus.android.viewmodel.NodesViewModelKt.SELECT_FAILED_TOAST
import io.nautilus.android.viewmodel.NodesViewModelKt.STARTING_TOAST
import io.nautilus.android.viewmodel.NodesViewModelKt.TEST_FAILED_TOAST
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The fields below are plain vars with no locking. They are changed only from viewModelScope
 * coroutines, which run on the main dispatcher, while blocking IO and parsing are moved to
 * ioDispatcher with withContext.
 */
class NodesViewModel(
    internal val client: RealNautilusClient,
    private val store: SubscriptionConfigStore,
    internal val sync: SubscriptionSync,
    internal val watchdog: DefaultAvailabilityWatchdog,
    internal val selectionRepo: NodeSelectionRepository,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    private val _state = MutableStateFlow<NodesUiState>(NodesUiState.Loading)
    val state: StateFlow<NodesUiState> = _state.asStateFlow()

    /**
     * With collectors attached, up to four toasts can wait for slow collectors. Once that buffer
     * is full, tryEmit returns false and the toast is dropped instead of suspending the caller.
     */
    internal val _events = MutableSharedFlow<UiText>(extraBufferCapacity = 4)
    val events: SharedFlow<UiText> = _events.asSharedFlow()

    /**
     * Bumped by every refresh() and on loss of access; a refresh coroutine stops after any
     * suspension once its captured value no longer matches.
     */
    private var refreshGeneration = 0L
    /**
     * Bumped when each overlay starts, on every refresh() and on loss of access, so only the
     * newest overlay may commit its result.
     */
    private var overlayGeneration = 0L
    /**
     * Bumped on every change of the confirmed unavailability reason, so testAll and testNode can
     * tell whether the access period they started in is still current.
     */
    private var accessGeneration = 0L
    private var refreshJob: Job? = null

    private var parsedNodes: List<ParsedNode> = emptyList()
    /**
     * Shown only while the subscription is available but parsedNodes is empty.
     */
    private var emptyReason: EmptyReason = EmptyReason.NoConfig.INSTANCE
    internal var merged: List<NodeItem> = emptyList()
    private var running = false
    private var autoSelected = false
    private var currentName: String? = null
    private var selectGroup: String? = null
    private var tagGroups: List<TagGroup> = emptyList()
    internal var testingAll = false
    internal var query = ""
    internal var sort = SortMode.DEFAULT
    internal var activeTag: String? = null
    /**
     * Only ever set to true here, after a silent testAll actually starts, so the automatic
     * test-all runs at most once per instance.
     */
    private var autoTestAllTriggered = false
    /**
     * Seeded from the watchdog's current snapshot so the refresh() call in init already sees an
     * unavailable subscription.
     */
    internal var subscriptionUnavailableReason: InvalidationReason? =
        watchdog.snapshot.value.subscriptionAccess().confirmedUnavailableReason()

    init {
        refresh()
        viewModelScope.launch {
            client.coreState.collect {
                if (subscriptionUnavailableReason == null && parsedNodes.isNotEmpty()) overlayAndPublish()
            }
        }
        viewModelScope.launch {
            watchdog.snapshot.collect { snapshot ->
                val reason = snapshot.subscriptionAccess().confirmedUnavailableReason()
                // A repeat of the same reason, including null after null, changes nothing and must
                // not trigger another refresh.
                if (reason == subscriptionUnavailableReason) return@collect
                subscriptionUnavailableReason = reason
                accessGeneration += 1
                // Regaining access starts a full reload. Losing it bumps both generations so
                // in-flight refresh and overlay work drops its result, then clears every derived
                // field; query, sort and activeTag are kept.
                if (reason == null) {
                    refresh()
                } else {
                    refreshGeneration += 1
                    overlayGeneration += 1
                    refreshJob?.cancel()
                    refreshJob = null
                    parsedNodes = emptyList()
                    merged = emptyList()
                    running = false
                    autoSelected = false
                    currentName = null
                    selectGroup = null
                    tagGroups = emptyList()
                    testingAll = false
                    publish()
                }
            }
        }
        viewModelScope.launch {
            selectionRepo.rates.collect {
                if (subscriptionUnavailableReason == null && parsedNodes.isNotEmpty()) overlayAndPublish()
            }
        }
        // A further coroutine hands this instance to NodesViewModelCollector for sync-state
        // collection.
        viewModelScope.launch { NodesViewModelCollector(this@NodesViewModel).collectSyncState() }
    }

    /** True while [generation] is still the current access generation and the subscription is available. */
    internal fun isCurrentAccessGeneration(generation: Long): Boolean =
        generation == accessGeneration && subscriptionUnavailableReason == null

    /** Re-reads the snapshot and rebuilds current-node/group/proxies overlay. A newer overlay supersedes an older one. */
    private suspend fun overlayAndPublish() {
        if (subscriptionUnavailableReason != null) return
        // Claims the newest overlay slot; any later overlay or refresh() bumps the counter and
        // makes this run discard its result.
        val my = ++overlayGeneration
        // Snapshot inputs at dispatch time.
        val parsed = parsedNodes
        // Read once, so running, the items and the auto-test decision all agree even if core state
        // changes while getProxies suspends.
        val kernelUp = isKernelUp

        // Offline base: the parsed nodes without delays, carrying the current rate.
        val offlineBase = parsed.map {
            NodeItem(
                name = it.name,
                tag = it.tag,
                delayMs = null,
                isCurrent = false,
                testing = false,
                multiplier = displayRateFor(selectionRepo.rates.value, it.name),
                tested = false,
                tags = emptyList(),
            )
        }

        // Local accumulators for the ready path.
        var sg: String?
        var cur: String?
        var autoSel: Boolean
        var tg: List<TagGroup>
        var items: List<NodeItem>

        if (!kernelUp) {
            sg = null
            cur = null
            autoSel = false
            tg = emptyList()
            items = offlineBase
        } else {
            val snap = client.getProxies()
            // Stale-result recheck: overlay generation and subscription access must both remain current.
            if (my != overlayGeneration || subscriptionUnavailableReason != null) return
            // The repository gets the snapshot only if the kernel is still up after the call;
            // otherwise it gets null.
            val current = snap.takeIf { selectionRepo.isKernelUp }
            selectionRepo.updateSnapshot(current)
            selectionRepo.maybeProbeCurrent(current)
            sg = snap.selectGroup
            cur = snap.currentName
            autoSel = snap.autoSelected
            tg = snap.tagGroups
            items = offlineBase.map { item ->
                val d = snap.delays[item.name]
                item.copy(
                    delayMs = d,                       // null = untested (never collapsed to 0)
                    isCurrent = item.name == cur,
                    tested = d != null,
                    tags = tg.filter { item.name in it.members }.map { it.name }, // per-node tag memberships
                )
            }
        }

        // Last check before any field is written, covering every path above.
        if (my != overlayGeneration || subscriptionUnavailableReason != null) return

        // Commit the derived fields, replace merged once, then one publish() recomputes
        // filtering/sorting/count.
        running = kernelUp
        autoSelected = autoSel
        currentName = cur
        selectGroup = sg
        tagGroups = tg
        // Skipped offline because tg is always empty there and would wipe the user's filter;
        // applyTag already ignores an unknown tag.
        if (kernelUp) {
            // Clear activeTag if its group is no longer in the latest snapshot.
            if (activeTag != null && tg.none { it.name == activeTag }) activeTag = null
        }
        merged = items
        publish()
        // Auto test fires only when running with nodes and no delay known yet. If testAll
        // declines, for example because there is no select group, the flag stays false and a later
        // overlay retries.
        if (running && !autoTestAllTriggered && merged.isNotEmpty()) {
            // Existing results count as already tested, but the flag is left unset, so a later
            // overlay with no tested nodes can still trigger the test.
            if (merged.any { it.tested }) return
            if (testAll(silent = true)) autoTestAllTriggered = true
        }
    }

    internal val isKernelUp: Boolean get() {
        val s = client.coreState.value
        // Standby counts as up, so overlays and actions proceed in that state too.
        return s == CoreState.Running || s == CoreState.Standby
    }

    /** Toast for mutating actions attempted while the kernel is not ready. */
    internal fun notReadyToast(): UiText.Res =
        if (client.coreState.value == CoreState.Starting) STARTING_TOAST else NOT_RUNNING_TOAST

    internal fun publish() {
        val unavailableReason = subscriptionUnavailableReason
        // Precedence: unavailability first, then empty parsed nodes with emptyReason, then the
        // filtered Ready list.
        _state.value = when {
            unavailableReason != null -> NodesUiState.Empty(
                EmptyReason.SubscriptionUnavailable(unavailableReason),
            )
            parsedNodes.isEmpty() -> NodesUiState.Empty(emptyReason)
            else -> filteredReadyState(merged)
        }
    }

    /**
     * Search runs first, then the tag filter, then sorting, so sorting only sees the rows that
     * survive.
     */
    private fun filteredReadyState(merged: List<NodeItem>) = applySort(applyTag(applySearch(merged)))
        .toReady()

    /** Case-insensitive substring match across name / tag / tags. Blank query = no-op. */
    private fun applySearch(base: List<NodeItem>): List<NodeItem> = if (query.isBlank()) {
        base
    } else {
        base.filter {
            // A query "jp" matches a node named "JP-01", or one whose tag or tag-group names
            // contain "jp".
            it.name.contains(query, ignoreCase = true) ||
                it.tag.contains(query, ignoreCase = true) ||
                it.tags.any { t -> t.contains(query, ignoreCase = true) }
        }
    }

    /** Keep only nodes whose `tags` carry activeTag. null or unknown tag = no-op. */
    private fun applyTag(base: List<NodeItem>): List<NodeItem> {
        val t = activeTag
        // activeTag itself is left unchanged here; it is only dropped by overlayAndPublish.
        return if (t == null || tagGroups.none { it.name == t }) {
            base
        } else {
            base.filter { t in it.tags }
        }
    }

    /** Sort by the chosen SortMode; DEFAULT preserves merged order. */
    private fun applySort(base: List<NodeItem>): List<NodeItem> = when (sort) {
        SortMode.DEFAULT -> base
        SortMode.DELAY_ASC -> base.sortedWith(
            compareBy(nullsLast<Int>()) { item -> if (item.tested) item.delayMs else null },
        )
        SortMode.NAME_ASC -> base.sortedWith(
            compareBy { item -> item.name.lowercase() },
        )
    }

    /** Build the Ready state from the filtered and sorted list; totals, best node and tag counts come from the full `merged`. */
    private fun List<NodeItem>.toReady(): NodesUiState.Ready {
        val anyTested = merged.any { it.tested }
        // minByOrNull returns the first minimum, so among equal delays the earlier node in merged
        // wins.
        val best = merged.filter { it.tested && it.delayMs != null }.minByOrNull { it.delayMs!! }
        // Counts come from the whole merged list, so chip numbers do not change with search.
        // Groups with no members in the list are hidden.
        val tagCounts = tagGroups
            .map { g -> TagGroupCount(g.name, merged.count { g.name in it.tags }) }
            .filter { tgc -> tgc.count > 0 }
        return NodesUiState.Ready(
            items = this,
            running = running,
            autoSelected = autoSelected,
            currentName = currentName,
            testingAll = testingAll,
            total = merged.size,
            best = best,
            anyTested = anyTested,
            tagGroups = tagCounts,
            activeTag = activeTag,
        )
    }

    internal fun refresh() {
        if (subscriptionUnavailableReason != null) {
            publish()
            return
        }
        // Captured so each step after a suspension can detect a newer refresh or a loss of access.
        val my = ++refreshGeneration
        // Invalidate any in-flight overlay so its stale result is dropped.
        ++overlayGeneration
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            _state.value = NodesUiState.Loading
            sync.syncIfNeeded()
            // Repeated after each suspension; a newer refresh already owns the state, so this one
            // exits silently.
            if (my != refreshGeneration) return@launch

            // Reset before reading so that a missing config publishes NoConfig rather than the
            // previous list.
            parsedNodes = emptyList()
            emptyReason = EmptyReason.NoConfig.INSTANCE
            val config = withContext(ioDispatcher) { store.read() }
            if (my != refreshGeneration) return@launch
            if (config == null) {
                merged = emptyList()
                publish()
                return@launch
            }

            val parsed = withContext(ioDispatcher) { SubscriptionNodeParser.parse(config.yaml) }
            if (my != refreshGeneration) return@launch
            // A config that parses to no nodes is reported as ParseFailed, which is distinct from
            // having no config.
            if (parsed.isEmpty()) {
                merged = emptyList()
                emptyReason = EmptyReason.ParseFailed.INSTANCE
                publish()
                return@launch
            }

            parsedNodes = parsed
            // Leaves Loading with the current merged list; overlayAndPublish then rebuilds merged
            // from the new nodes.
            publish()
            overlayAndPublish()
        }
    }

    /** Returns true if testing was actually started; false when not ready or already testing. */
    fun testAll(silent: Boolean = false): Boolean {
        if (subscriptionUnavailableReason != null) return false
        if (!isKernelUp) {
            // Silent calls, such as the automatic test from overlayAndPublish, fail without a
            // toast.
            if (!silent) _events.tryEmit(notReadyToast())
            return false
        }
        if (testingAll) return false
        val group = selectGroup
        if (group == null) {
            if (!silent) _events.tryEmit(GROUP_UNAVAILABLE_TOAST)
            return false
        }

        // accessGeneration: a confirmed access change mid-probe must not clear the new state's testingAll.
        val accessGen = accessGeneration
        viewModelScope.launch {
            // Set inside the coroutine and published right away so the UI shows the test running.
            testingAll = true
            publish()
            try {
                withContext(ioDispatcher) {
                    client.urlTest(group)
                }
                // Invalidated before the overlay so the next read reflects the new delays.
                selectionRepo.invalidate()
                if (subscriptionUnavailableReason != null) return@launch
                overlayAndPublish()
            } catch (e: kotlinx.coroutines.CancellationException) {
                // On cancellation, such as the scope being cleared, NonCancellable lets the
                // invalidate and the overlay finish. The rethrow then keeps the coroutine
                // cancelled.
                withContext(NonCancellable) {
                    selectionRepo.invalidate()
                    overlayAndPublish()
                }
                throw e
            } catch (_: Exception) {
                // A failure from an earlier access period produces no toast.
                if (isCurrentAccessGeneration(accessGen)) _events.tryEmit(TEST_FAILED_TOAST)
            } finally {
                // When access changed mid-test, the wipe already reset testingAll, and a test
                // started since then must keep its own flag.
                if (isCurrentAccessGeneration(accessGen)) testingAll = false
                // Re-publish state either way to clear testingAll and show the new result
                publish()
            }
        }
        // True means the test was launched, not that it finished or succeeded.
        return true
    }

    fun select(name: String) {
        if (subscriptionUnavailableReason != null) return
        if (!isKernelUp) {
            _events.tryEmit(notReadyToast())
            return
        }
        val group = selectGroup
        if (group == null) {
            _events.tryEmit(GROUP_UNAVAILABLE_TOAST)
            return
        }

        // Selecting a real node clears the auto selection; name == "AUTO" sets it.
        val isAuto = name == "AUTO"
        autoSelected = isAuto
        // Choosing "AUTO" leaves currentName unchanged, but no row is marked current until the
        // next overlay.
        if (!isAuto) currentName = name
        // Reflect selection immediately, ahead of the kernel round-trip and the next overlay.
        merged = merged.map { it.copy(isCurrent = !isAuto && it.name == name) }
        publish()
        viewModelScope.launch {
            val selected = selectionRepo.select(
                group = group,
                name = name,
                invoke = {
                    withContext(ioDispatcher) {
                        if (isAuto) {
                            // A null name asks the kernel for the automatic member.
                            client.selectProxy(group, null)
                        } else {
                            client.selectProxy(group, name)
                        }
                    }
                },
                refreshSnapshot = {
                    client.getProxies()
                },
            )
            // After a loss of access the wipe already published; no toast or overlay should
            // follow.
            if (subscriptionUnavailableReason != null) return@launch
            if (!selected) _events.tryEmit(SELECT_FAILED_TOAST)
            // Runs even when selection failed, so the optimistic marking is replaced by the
            // kernel's actual state.
            overlayAndPublish()
        }
    }

    /** Hands the choice of node to the select group's automatic member. */
    fun selectAuto() = select("AUTO")

    /** Tests the latency of the node [name] alone; its row shows the test until the result is in. */
    fun testNode(name: String) {
        // Captured at call time, as in testAll, and passed with this instance to testNodeBody.
        val generation = accessGeneration
        viewModelScope.launch { testNodeBody(this@NodesViewModel, name, generation) }
    }
}
