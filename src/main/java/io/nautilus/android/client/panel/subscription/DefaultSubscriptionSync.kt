/*
 * Keeps the panel subscription config current by fetching it, validating it, hot-reloading it into
 * a running core and persisting it, with progress published through `state`. Scheduled, manual and
 * watchdog-restoration triggers all end in `refresh`, where `refreshMutex` lets only one fetch run
 * at a time. `activate` runs once: it loads the persisted interval, starts the schedule loop and
 * begins watching foreground changes and watchdog snapshots. The loop sleeps on the `wake`
 * channel, which `setInterval` and foreground returns signal. `onLogout` cancels the loop, clears
 * the latch and emits `sessionInvalidated`.
 */
package io.nautilus.android.client.panel.subscription

import io.nautilus.android.client.CoreState
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.fault.toFault
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.reloadSubscription
import io.nautilus.android.client.internal.validateConfig
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.log.AppLogType
import io.nautilus.android.client.log.recordFault
import io.nautilus.android.client.panel.api.AndroidPanelApi
import io.nautilus.android.client.panel.api.PanelApi
import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.client.panel.auth.DefaultTokenStore
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 订阅同步与调度器。三路触发同一 [refresh]：自动（主调度）/ 手动（force）/ 恢复（观察 watchdog 快照恢复可用）。
 * 402 时置 latched，主调度与非强制刷新跳过，直到恢复触发一次强制刷新。周期为 null 时主调度挂起等待 [wake]。
 */
class DefaultSubscriptionSync(
    private val api: PanelApi,
    private val store: SubscriptionConfigStore,
    private val client: RealNautilusClient,
    private val watchdog: DefaultAvailabilityWatchdog,
    private val tokenStore: DefaultTokenStore,
    private val intervalStore: SnapshotCache,
    private val appLog: AppLog,
    private val foregroundSource: ProcessForegroundSource,
    private val scope: CoroutineScope,
    private val refreshNodeRates: suspend () -> Unit,
) : SubscriptionSync {

    /**
     * Clock used for fetch timestamps and schedule deadlines, so all time math compares values
     * from the same source.
     */
    private val nowMs: () -> Long = System::currentTimeMillis
    private val _state = MutableStateFlow<SyncState>(SyncState.Idle(null))
    override val state: StateFlow<SyncState> = _state.asStateFlow()
    /**
     * Default period until `activate` replaces it with the interval read from `intervalStore`.
     */
    private val _interval = MutableStateFlow(SyncInterval.SixHours)
    override val interval: StateFlow<SyncInterval> = _interval.asStateFlow()
    /**
     * Held for the whole fetch-validate-write sequence, so store writes and hot reloads never
     * overlap.
     */
    private val refreshMutex = Mutex()
    /**
     * A plain monitor rather than a Mutex, because `onLogout` and `startScheduleIfNeeded` are not
     * suspending functions.
     */
    private val timerLock = Any()
    private var timerJob: Job? = null
    private val activated = AtomicBoolean(false)
    /**
     * One buffered slot lets `tryEmit` in `onLogout` succeed without suspending, even when a
     * collector is slow.
     */
    private val _sessionInvalidated = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val sessionInvalidated: SharedFlow<Unit> = _sessionInvalidated

    /** 402 锁存：置真则主调度与非强制刷新跳过，由恢复触发强制刷新解除。 */
    @Volatile private var latched = false

    /** 只启动一次：回到前台时叫醒主调度；watchdog 恢复可用且处于锁存时强制刷新。 */
    override fun activate() {
        // Compare-and-set lets only the first caller launch the three collectors, even with
        // concurrent calls.
        if (!activated.compareAndSet(false, true)) return
        scope.launch {
            // The interval chosen before this start, then the schedule, which also serves a
            // session restored at the start (only a sign-in calls bootstrap).
            _interval.value = intervalStore.read()
            startScheduleIfNeeded()
        }
        scope.launch {
            // Seeded with the current value, so an app already in the foreground at activation
            // does not count as a new arrival.
            var wasForeground = foregroundSource.foreground.value
            foregroundSource.foreground.collect { foreground ->
                val cameToForeground = foreground && !wasForeground
                wasForeground = foreground
                if (cameToForeground) wake.trySend(Unit)
            }
        }
        scope.launch {
            // `distinctUntilChanged` fires only on a change of availability, so each restoration
            // forces at most one refresh while latched.
            watchdog.snapshot
                .map { it.subscriptionAccess() is SubscriptionAccess.Available }
                .distinctUntilChanged()
                .collect { restored ->
                    if (restored && latched) refresh(true)
                }
        }
    }

    /**
     * Stops the schedule loop under `timerLock`, so a later `startScheduleIfNeeded` will launch a
     * fresh one. The state keeps the last stored fetch time.
     */
    fun onLogout() {
        synchronized(timerLock) { timerJob?.cancel(); timerJob = null }
        latched = false
        _state.value = SyncState.Idle(store.read()?.fetchedAtMs)
        _sessionInvalidated.tryEmit(Unit)
    }

    override suspend fun refresh(force: Boolean) {
        // Checked before taking the lock, so skipped calls do not queue behind a running fetch.
        if (!force && (latched || tokenStore.cache == null)) return // 未登录/锁存静默跳过
        refreshMutex.withLock {
            // 等锁期间状态可能已变，入锁后再判一次
            if (!force && (latched || tokenStore.cache == null)) return
            // Launched in `scope` and not awaited, so node rates update in parallel without
            // holding `refreshMutex`.
            scope.launch { refreshNodeRates() }
            _state.value = SyncState.Syncing(store.read()?.fetchedAtMs)
            try {
                val ua = SubscriptionUserAgent.build(client)
                val raw = (api as AndroidPanelApi).http
                    .getJson("/api/v1/app/android/subscribe/config", ua, true)
                // 校验本身抛异常时按失败处理，只有明确返回 true 才通过
                val validation = runCatching {
                    withContext(Dispatchers.IO) { client.validateConfig(raw) }
                }
                // Rethrows cancellation that `runCatching` captured, so a cancelled caller is not
                // reported as a validation failure.
                validation.exceptionOrNull()?.let { if (it is CancellationException) throw it }
                if (!validation.getOrDefault(false)) {
                    appLog.recordFault(AppLogType.SUB, "订阅配置校验失败", AppFault.Unknown)
                    _state.value = SyncState.Error(AppFault.Unknown, store.read()?.fetchedAtMs)
                    return
                }
                val nowMs = nowMs()
                val existing = store.read()
                // Identical bytes hash the same. An unchanged config then only gets its timestamp
                // touched, which still moves the next scheduled deadline to `nowMs + period`.
                val sha256 = SubscriptionConfigStore.sha256Of(raw)
                if (existing != null && existing.sha256 == sha256) {
                    store.touch(nowMs)
                    appLog.record("info", AppLogType.SUB, "订阅已是最新，无变化")
                } else {
                    // 核心在运行或待机时先热重载，失败则不落盘
                    val coreState = client.coreState.value
                    // In other core states the config is only written to the store.
                    if (coreState == CoreState.Running || coreState == CoreState.Standby) {
                        runCatching { client.onIoSerialized { client.reloadSubscription(raw) } }
                            .exceptionOrNull()?.let { e ->
                                if (e is CancellationException) throw e
                                latched = false
                                appLog.recordFault(AppLogType.SUB, "订阅热重载失败", AppFault.Unknown, e)
                                _state.value = SyncState.Error(AppFault.Unknown, store.read()?.fetchedAtMs)
                                // Returns before `store.write`, so the stored config stays the one
                                // the core last loaded.
                                return
                            }
                    }
                    store.write(raw, nowMs)
                    appLog.record("info", AppLogType.SUB, "订阅配置已更新")
                }
                // Any successful pass, changed or unchanged, clears the 402 latch.
                latched = false
                _state.value = SyncState.Idle(nowMs)
            } catch (e: CancellationException) {
                throw e
            } catch (e: PanelApiException.Server) {
                if (e.status != 402) {
                    val fault = e.toFault()
                    appLog.recordFault(AppLogType.SUB, "订阅同步失败", fault, e)
                    _state.value = SyncState.Error(fault, store.read()?.fetchedAtMs)
                } else {
                    // 402：锁存并转为不可用，再让 watchdog 重新判定一次
                    latched = true
                    // Uses the watchdog's precheck reason when it has one, and `Unconfirmed`
                    // otherwise.
                    _state.value = SyncState.Unavailable(
                        watchdog.precheck().reason ?: InvalidationReason.Unconfirmed,
                        store.read()?.fetchedAtMs,
                    )
                    // Errors from the watchdog re-check are dropped, apart from cancellation, so
                    // the 402 outcome stands.
                    runCatching { watchdog.refresh(false) }
                        .exceptionOrNull()?.let { if (it is CancellationException) throw it }
                }
            } catch (e: Exception) {
                val fault = e.toFault()
                appLog.recordFault(AppLogType.SUB, "订阅同步失败", fault, e)
                _state.value = SyncState.Error(fault, store.read()?.fetchedAtMs)
            }
        }
    }

    /** 启动：先强制拉新，然后启动主调度。 */
    override suspend fun bootstrap() {
        // `force` bypasses both the latch and the missing-token check, so a fresh sign-in always
        // fetches.
        refresh(true)
        startScheduleIfNeeded()
    }

    override suspend fun setInterval(interval: SyncInterval) {
        intervalStore.write(interval)   // 持久化跨重启
        _interval.value = interval
        startScheduleIfNeeded()
        // The loop may be parked in `wake.receive()` under the old period, and this makes it
        // recompute the deadline with the new one.
        wake.trySend(Unit)        // 叫醒主调度重算 deadline
    }

    override suspend fun syncIfNeeded() {
        val fetchedAtMs = store.read()?.fetchedAtMs
        val period = _interval.value.periodMs
        // Config never fetched: refresh. Null period: refresh only when never fetched. For
        // example, period 3_600_000 and fetched 4_000_000 ms ago gives 4_000_000 ≥ 3_600_000, so
        // it refreshes.
        if (fetchedAtMs == null || period != null && nowMs() - fetchedAtMs >= period) refresh(false)
    }

    /** 叫醒主调度重算 deadline（CONFLATED 合并多次）。 */
    private val wake = Channel<Unit>(Channel.CONFLATED)

    /** 主调度已在运行时不重复启动。 */
    private fun startScheduleIfNeeded() = synchronized(timerLock) {
        // `!= true` covers both a null job and one that has completed or been cancelled.
        if (timerJob?.isActive != true) timerJob = scope.launch { runSchedule() }
    }

    /**
     * 主调度：周期为 null 时挂起等待 [wake]；无会话或锁存时 15min 后再看；
     * 到点刷新未拿到新配置则指数退避 5min 起、封顶为周期。fetched 在未来（时钟回拨）时立刻刷新。
     */
    private suspend fun runSchedule() {
        var failures = 0
        var backoffUntil = 0L
        while (coroutineContext.isActive) {
            val period = _interval.value.periodMs
            if (period == null) { wake.receive(); continue }
            val now = nowMs()
            val deadline = try {
                if (hasSession() && !latched) {
                    val fetchedAtMs = store.read()?.fetchedAtMs ?: 0L
                    // With fetched time T and period P, the deadline is T+P unless the backoff
                    // time is later. No stored fetch gives 0+P, which is in the past, so the loop
                    // refreshes at once. A future T (clock moved back) also refreshes at once.
                    maxOf(if (fetchedAtMs > now) now else fetchedAtMs + period, backoffUntil)
                } else {
                    // Without a session, or while latched, the loop checks again in 15 minutes.
                    now + 900_000L
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                appLog.recordFault(AppLogType.SUB, "订阅同步调度异常", AppFault.Unknown, e)
                // If computing the deadline throws, the loop logs it and retries in 5 minutes.
                now + 300_000L
            }
            val wait = deadline - now
            if (wait > 0) {
                // Sleeps at most 15 minutes, so long deadlines are re-evaluated regularly. A
                // `wake` signal ends the sleep early.
                withTimeoutOrNull(minOf(wait, 900_000L)) { wake.receive() }
            } else {
                val before = store.read()?.fetchedAtMs
                refresh(false)
                // An unchanged fetch time means the refresh failed or was skipped. A touch of an
                // unchanged config still changes the time, so it counts as success.
                if (store.read()?.fetchedAtMs == before) {
                    // Backoff is 300_000 ms shifted left by failures, with the shift capped at 8,
                    // giving 5, 10, 20, 40 minutes and so on, never more than the period. With P =
                    // 21_600_000, the eighth failure gives 38_400_000, which is capped to
                    // 21_600_000.
                    backoffUntil = nowMs() + minOf(300_000L shl failures.coerceIn(0, 8), period)
                    failures++
                } else {
                    failures = 0
                    backoffUntil = 0L
                }
            }
        }
    }

    /** 内存里有会话即为真，否则从 token 存储加载。 */
    private suspend fun hasSession(): Boolean {
        // The in-memory cache answers first. Otherwise `load()` decides whether a session is
        // stored.
        if (tokenStore.cache != null) return true
        return tokenStore.load() != null
    }

}
