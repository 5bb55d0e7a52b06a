/*
 * Tracks whether the subscription is usable by polling the panel API, feeding each result into
 * AvailabilityState, writing it to the disk cache and emitting an Invalidation when a poll records
 * a change to unavailable. bootstrap seeds the state, either by clearing it and polling or by
 * loading a recent cache and then calling a throttled refresh. runLoop polls on a randomised
 * timer, and refresh polls out of band and then wakes the loop so its timer restarts. pollMutex
 * serialises polls from all three paths.
 */
package io.nautilus.android.client.panel.subscription

import io.nautilus.android.client.fault.toFault
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.log.AppLogType
import io.nautilus.android.client.log.recordFault
import io.nautilus.android.client.panel.api.PanelApi
import io.nautilus.android.client.panel.api.PanelJson
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class DefaultAvailabilityWatchdog(
    private val api: PanelApi,
    val cache: SnapshotCache,
    clock: () -> Long,
    private val pushConnected: () -> Boolean,
    private val appLog: AppLog,
) {
    /**
     * Read when an Invalidation is emitted, so its value at that moment is recorded; it reports
     * false until a caller assigns it.
     */
    @Volatile var isConnected: () -> Boolean = { false }

    // 最近一次非强制 refresh 的时间，用于节流
    @Volatile private var lastOutOfBandMs: Long? = null

    private val jitter: () -> Double = { java.util.concurrent.ThreadLocalRandom.current().nextDouble() }

    internal val state = AvailabilityState(clock)
    val snapshot: StateFlow<AvailabilitySnapshot> = state.snapshot

    /**
     * The extra buffer lets emit return at once while up to four invalidations wait for slow
     * collectors.
     */
    private val _invalidations = MutableSharedFlow<Invalidation>(extraBufferCapacity = 4)
    val invalidations: SharedFlow<Invalidation> = _invalidations

    /** True while the panel confirms that access is lost; the VPN service stops on it. */
    val accessRevoked: Flow<Boolean> = snapshot.map { it.subscriptionAccess() is SubscriptionAccess.ConfirmedUnavailable }

    /**
     * Being conflated, several wakes sent before the loop receives merge into one.
     */
    val wakeSignal = Channel<Unit>(Channel.CONFLATED)
    private val pollMutex = Mutex()
    var loopJob: Job? = null

    suspend fun bootstrap(clearSnapshot: Boolean) {
        val file = cache.file
        if (clearSnapshot) {
            // 清空内存快照与磁盘缓存后立即轮询一次
            state.mutableSnapshot.value = AvailabilitySnapshot(null, null, null)
            runCatching { file.delete() }
            pollOnce()
        } else {
            // 读取磁盘缓存：时间戳不在未来且不超过 24 小时才作为初始快照，且仅在内存中尚无数据时写入
            val now = System.currentTimeMillis()
            val cached = runCatching {
                PanelJson.decodeFromString(CachedSnapshot.serializer(), file.readText())
            }.getOrNull()
            val fresh =
                cached?.takeIf {
                    // A cache dated in the future or older than MAX_AGE_MS is ignored; for
                    // example, one checked 25 hours ago is dropped.
                    it.checkedAtMs <= now && now - it.checkedAtMs <= MAX_AGE_MS
                }
            if (fresh != null) {
                val current = state.mutableSnapshot
                // A poll that has already stored data is not overwritten by the older cached data.
                if (current.value.data == null) {
                    current.value = AvailabilitySnapshot(fresh.data, fresh.checkedAtMs, null)
                }
            }
            refresh(force = false)
        }
    }

    // 非强制刷新在上次刷新后的节流窗口内直接跳过；刷新完成后唤醒轮询循环
    suspend fun refresh(force: Boolean) {
        val now = System.currentTimeMillis()
        val last = lastOutOfBandMs
        // Example: with last at 1000 and now at 9000 the difference is 8000, which falls inside
        // the 10000 window, so the call is skipped. A negative difference after a clock change
        // falls outside the range and polls.
        if (!force && last != null && now - last in 0 until THROTTLE_MS) return
        // The stamp is set before polling, so refreshes in the next window skip even if this poll
        // fails.
        lastOutOfBandMs = now
        pollOnce()
        // trySend does not suspend; a pending wake already in the channel absorbs this one.
        wakeSignal.trySend(Unit)
    }

    fun precheck(): Precheck =
        when (val a = snapshot.value.subscriptionAccess()) {
            is SubscriptionAccess.Unchecked, is SubscriptionAccess.Available ->
                Precheck(null, true)
            is SubscriptionAccess.Unconfirmed ->
                Precheck(InvalidationReason.Unconfirmed, false)
            is SubscriptionAccess.ConfirmedUnavailable ->
                Precheck(a.reason, false)
        }

    /**
     * Polls the panel until cancelled: every 5 minutes, or every 30 while the push channel is up
     * (it tells of changes itself), a tenth more or less at random so that devices spread out. A
     * wake (a refresh has just polled, or the push channel came or went) starts the wait again.
     */
    suspend fun runLoop() {
        while (true) {
            val period = if (pushConnected()) PUSH_POLL_MS else POLL_MS
            // A jitter in [0, 1) scales the period to 0.9–1.1 times; with POLL_MS and a jitter of
            // 0.25 the wait is 285000 ms.
            val wait = (period * (0.9 + 0.2 * jitter())).toLong()
            // A received wake returns Unit and skips the poll; only a timeout returns null and
            // polls.
            if (withTimeoutOrNull(wait) { wakeSignal.receive() } == null) pollOnce()
        }
    }

    private suspend fun pollOnce() {
        pollMutex.withLock {
            try {
                val data = api.getSubscribe()
                val t = state.recordData(data)
                cache.save(System.currentTimeMillis(), data)
                if (t is Transition.BecameUnavailable) {
                    _invalidations.emit(Invalidation(t.reason, isConnected()))
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the caller is not logged or stored as a polling
                // fault.
                throw e
            } catch (e: Exception) {
                // 轮询失败：记录故障，保留已有数据，仅更新检查时间与故障
                appLog.recordFault(
                    type = AppLogType.SUB,
                    title = "订阅可用性轮询失败",
                    fault = e.toFault(),
                    source = e,
                )
                val fault = e.toFault()
                val current = state.mutableSnapshot
                // Earlier data stays in place; only the check time and the fault change.
                current.value = AvailabilitySnapshot(current.value.data, System.currentTimeMillis(), fault)
            }
        }
    }

    private companion object {
        const val THROTTLE_MS = 10_000L
        const val MAX_AGE_MS = 86_400_000L
        const val POLL_MS = 300_000L
        const val PUSH_POLL_MS = 1_800_000L
    }
}
