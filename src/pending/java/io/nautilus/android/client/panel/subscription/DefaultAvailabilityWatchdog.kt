package io.nautilus.android.client.panel.subscription

import io.nautilus.android.client.fault.toFault
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.log.AppLogType
import io.nautilus.android.client.panel.api.PanelApi
import io.nautilus.android.client.panel.api.PanelJson
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DefaultAvailabilityWatchdog(
    private val api: PanelApi,
    private val cache: SnapshotCache,
    clock: () -> Long,
    private val pushConnected: () -> Boolean,
    private val appLog: AppLog,
) {
    @Volatile var isConnected: () -> Boolean = { false }

    // 最近一次非强制 refresh 的时间，用于节流
    @Volatile private var lastOutOfBandMs: Long? = null

    private val jitter: () -> Double = { java.util.concurrent.ThreadLocalRandom.current().nextDouble() }

    private val state = AvailabilityState(clock)
    val snapshot: StateFlow<AvailabilitySnapshot> = state.snapshot

    private val _invalidations = MutableSharedFlow<Invalidation>(extraBufferCapacity = 4)
    val invalidations: SharedFlow<Invalidation> = _invalidations

    /**
     * Conflated, so repeated wakes before the loop runs collapse into one.
     */
    private val wakeSignal = Channel<Unit>(Channel.CONFLATED)
    private val pollMutex = Mutex()
    private var loopJob: Job? = null

    suspend fun bootstrap(clearSnapshot: Boolean) {
        val file = File(cache.dir, FILE)
        if (clearSnapshot) {
            // 清空内存快照与磁盘缓存后立即轮询一次
            state.mutableSnapshot.value = AvailabilitySnapshot(null, null, null)
            runCatching { file.delete() }
            pollOnce()
        } else {
            // 读取磁盘缓存：时间戳不在未来且不超过 24 小时才作为初始快照，且仅在内存中尚无数据时写入
            val now = System.currentTimeMillis()
            val cached = runCatching {
                // A missing or corrupt file yields null and counts as no cache.
                PanelJson.decodeFromString(CachedSnapshot.serializer(), file.readText())
            }.getOrNull()
            val fresh =
                cached?.takeIf {
                    it.checkedAtMs <= now && now - it.checkedAtMs <= MAX_AGE_MS
                }
            if (fresh != null) {
                val current = state.mutableSnapshot
                // Leaves data already in memory alone, so a poll result is not replaced by older
                // disk data.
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
        // The window only applies when the gap is 0 to 9,999 ms. With last=1,000 and now=5,000 the
        // call is skipped. A negative gap, when the clock went backwards, never throttles.
        if (!force && last != null && now - last in 0 until THROTTLE_MS) return
        // Forced calls also reset this, so a forced refresh starts a new 10 s window.
        lastOutOfBandMs = now
        pollOnce()
        wakeSignal.trySend(Unit)
    }

    fun precheck(): Precheck =
        when (val a = snapshot.value.subscriptionAccess()) {
            // Unchecked is allowed, so nothing is blocked before the first poll completes.
            SubscriptionAccess.Unchecked, SubscriptionAccess.Available ->
                Precheck(reason = null, allowed = true)
            SubscriptionAccess.Unconfirmed ->
                Precheck(reason = InvalidationReason.Unconfirmed, allowed = false)
            is SubscriptionAccess.ConfirmedUnavailable ->
                Precheck(reason = a.reason, allowed = false)
        }

    private suspend fun pollOnce() {
        // Serializes polls so concurrent bootstrap and refresh calls never interleave their state
        // updates or cache writes.
        pollMutex.withLock {
            try {
                val data = api.getSubscribe()
                val t = state.recordData(data)
                cache.save(System.currentTimeMillis(), data)
                if (t is Transition.BecameUnavailable) {
                    _invalidations.emit(Invalidation(t.reason, isConnected()))
                }
            } catch (e: CancellationException) {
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
                current.value = AvailabilitySnapshot(current.value.data, System.currentTimeMillis(), fault)
            }
        }
    }

    private companion object {
        const val FILE = "availability.json"
        const val THROTTLE_MS = 10_000L
        const val MAX_AGE_MS = 86_400_000L
    }
}
