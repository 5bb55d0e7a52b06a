/*
 * Holds the proxy snapshot and per-node rate map as state flows, reading the snapshot from the
 * core client and rates from a server listing stored in NodeRateCache. Three coroutines start at
 * construction. One hydrates the cache and then re-reads the snapshot on every core state change.
 * One polls rates while the app is in the foreground, signed in and observed. One polls the
 * snapshot every 10 s while it has subscribers. Snapshot writes in refresh and select go through
 * refreshMutex, and each is followed by a possible one-time delay probe of the node in use, while
 * refreshRates runs under its own mutex with time and generation throttling.
 */
package io.nautilus.android.client.panel.nodes

import io.nautilus.android.client.CoreState
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.getProxies
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.log.AppLogType
import io.nautilus.android.client.panel.api.ServerListItem
import io.nautilus.android.client.panel.auth.AuthState
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 节点快照与节点倍率的数据来源：
 *  - 快照：内核状态变化时刷新；快照有订阅时每 10s 轮询一次，无订阅即停；
 *  - 倍率：前台 + 已登录 + 有订阅时立即拉取并每 30s 轮询，条件不满足即停；
 *    非强制刷新时按 5 分钟 freshness gate 避免频繁全量拉取。
 *
 * 倍率缓存以缓存代数区分；代数变化后节流作废，旧代数的结果不计为成功。
 */
class NodeSelectionRepository(
    private val client: RealNautilusClient,
    private val scope: CoroutineScope,
    private val rateCache: NodeRateCache,
    private val foreground: StateFlow<Boolean>,
    private val authState: StateFlow<AuthState>,
    private val appLog: AppLog? = null,
    private val serversProvider: (suspend () -> List<ServerListItem>)? = null,
) {

    /**
     * Null while the core is neither Running nor Standby, or when reading the snapshot threw.
     */
    private val _snapshot = MutableStateFlow<ProxySnapshot?>(null)

    private val refreshMutex = Mutex()
    private val ratesMutex = Mutex()
    /**
     * Clock for the rate throttle, read both when checking and when stamping a success.
     */
    private val nowMs: () -> Long = System::currentTimeMillis

    // 前台后定时刷新倍率的节流时刻；缓存代数变化后节流立即作废。
    private var lastRatesSuccess: Long? = null
    private var ratesGeneration = rateCache.generation

    val snapshot: StateFlow<ProxySnapshot?> = _snapshot.asStateFlow()
    val rates: StateFlow<Map<String, Double>> = rateCache.rates

    /**
     * Running and Standby both count as up; any other state makes refresh clear the snapshot.
     */
    val isKernelUp: Boolean
        get() = client.coreState.value == CoreState.Running || client.coreState.value == CoreState.Standby

    /**
     * Names already probed; add returns false for a repeat, so each target is tested once until
     * invalidate clears the set.
     */
    private val probed = ConcurrentHashMap.newKeySet<String>()

    init {
        // 先整理倍率磁盘缓存，之后内核状态每次变化都刷新快照。
        scope.launch {
            rateCache.hydrate()
            // Collecting a StateFlow never completes, so this coroutine keeps re-reading for the
            // life of the scope.
            client.coreState.collect { refresh() }
        }
        // 前台定时刷新倍率：前台 + 已登录 + 倍率或快照有订阅时启动，否则停止。
        scope.launch {
            // Emits when any of the four inputs changes; distinctUntilChanged keeps the polling
            // loop from restarting on unrelated changes.
            combine(rateCache.subscriptionCount, _snapshot.subscriptionCount, foreground, authState) {
                    rateSubs, snapshotSubs, onForeground, auth ->
                onForeground && auth == AuthState.Authenticated && (rateSubs > 0 || snapshotSubs > 0)
            }
                .distinctUntilChanged()
                .collectLatest { subscribed ->
                    if (!subscribed) return@collectLatest
                    // Not forced, so the 5-minute gate applies: coming back to the foreground 2
                    // minutes after a success skips this fetch. collectLatest cancels the loop
                    // once the condition turns false.
                    refreshRates(force = false)
                    while (true) {
                        delay(30_000)
                        refreshRates(force = false)
                    }
                }
        }
        // 快照有订阅时每 10s 刷新一次，无订阅时停止。
        scope.launch {
            // collectLatest cancels the running loop as soon as the count drops to 0.
            _snapshot.subscriptionCount.map { it > 0 }.distinctUntilChanged().collectLatest { active ->
                if (!active) return@collectLatest
                while (true) {
                    delay(10_000)
                    refresh()
                }
            }
        }
    }

    /**
     * Skips a null snapshot, one without a resolved name, or one whose resolved name already has a
     * delay. For an auto-selected group it tests currentName rather than the resolved name.
     */
    fun maybeProbeCurrent(snap: ProxySnapshot?) {
        val withTarget = snap ?: return
        val current = withTarget.resolvedName ?: return
        if (current in withTarget.delays) return
        val target = if (withTarget.autoSelected) withTarget.currentName ?: return else current
        if (probed.add(target)) scope.launch { probeCurrent(withTarget, target) }
    }

    /**
     * The kernel check is repeated inside the lock because the core may stop while this call waits
     * for another refresh or select.
     */
    suspend fun refresh() {
        if (!isKernelUp) {
            _snapshot.value = null
            return
        }
        refreshMutex.withLock {
            if (!isKernelUp) {
                _snapshot.value = null
                return
            }
            // A failed listing gives the core client's empty snapshot.
            _snapshot.value = runCatching {
                withContext(Dispatchers.IO) { client.getProxies() }
            }.getOrNull()
        }
        // Runs outside the lock on whatever value is current by then.
        maybeProbeCurrent(_snapshot.value)
    }

    /** Sets the snapshot a caller read from the core itself (null while the core is down). */
    fun updateSnapshot(snapshot: ProxySnapshot?) {
        _snapshot.value = snapshot
    }

    /** After the core measured the delays again (a group test): probe anew and read the snapshot. */
    fun invalidate() {
        probed.clear()
        scope.launch { refresh() }
    }

    /**
     * Selects [name] in [group] through [invoke] (the core), then reads the snapshot again with
     * [refreshSnapshot]; a failed selection is logged and the snapshot read all the same.
     * Returns whether the core took the selection.
     */
    suspend fun select(
        group: String,
        name: String,
        invoke: suspend () -> Unit,
        refreshSnapshot: suspend () -> ProxySnapshot,
    ): Boolean {
        val selected = try {
            invoke()
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            appLog?.record("warn", AppLogType.SUB, "Selecting $name in $group failed: ${e.message}")
            false
        }
        refreshMutex.withLock {
            // A read that throws, or one finished after the core went down, leaves null.
            _snapshot.value = runCatching { refreshSnapshot() }.getOrNull()?.takeIf { isKernelUp }
        }
        maybeProbeCurrent(_snapshot.value)
        return selected
    }

    /** Tests the delay of [target], the node in use that has none yet, and adds it to the snapshot. */
    private suspend fun probeCurrent(snap: ProxySnapshot, target: String) {
        // A thrown or null test result leaves the snapshot untouched.
        val delay = runCatching { client.testNode(target) }.getOrNull() ?: return
        // The delay is merged only into a snapshot whose selectGroup matches the one probed.
        _snapshot.update { now ->
            now?.takeIf { it.selectGroup == snap.selectGroup }?.let { it.copy(delays = it.delays + (target to delay)) }
        }
    }

    suspend fun refreshRates(force: Boolean) {
        // Without a provider, rates are never fetched.
        val loadServers = serversProvider ?: return
        ratesMutex.withLock {
            // 未登录时不拉取倍率。
            if (authState.value != AuthState.Authenticated) return
            rateCache.hydrate()
            val generation = rateCache.generation
            // A new cache generation drops the throttle stamp, so the next call fetches even
            // inside the 5-minute window.
            if (ratesGeneration != generation) {
                lastRatesSuccess = null
                ratesGeneration = generation
            }
            if (!force) {
                val last = lastRatesSuccess
                // With a success at t and now at t+120000, the difference lies in [0, 300000) and
                // the call returns; a negative difference from a clock moved back falls outside
                // and fetches.
                if (last != null && nowMs() - last in 0L until 300_000L) return
            }
            val (servers, fresh, changed) =
                try {
                    val servers = loadServers()
                    val fresh =
                        servers
                            .mapNotNull { server ->
                                val displayed =
                                    server.displayRate
                                        ?.takeIf { rate -> rate.isFinite() && rate >= 0.0 }
                                        ?: rates.value[server.name]
                                displayed?.let { server.name to it }
                            }
                            .toMap()
                    // 仅当展示结果变化时才记录更新日志。
                    val visibleChange = fresh != rates.value
                    // The map is tagged with the generation read before the fetch.
                    rateCache.replace(generation, fresh)
                    Triple(servers, fresh, visibleChange)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    appLog?.record("warn", AppLogType.SUB, "节点倍率获取失败，保留上次结果，稍后重试")
                    return
                }
            // The generation is checked again, so a fetch that spanned a generation change is not
            // stamped as a success.
            if (rateCache.generation == generation) lastRatesSuccess = nowMs()
            if (changed && rateCache.generation == generation) {
                // Reports rated nodes out of listed ones, e.g. 8/10 when two servers have no
                // usable rate.
                appLog?.record("info", AppLogType.SUB, "节点倍率已更新（${fresh.size}/${servers.size}）")
            }
        }
    }
}
