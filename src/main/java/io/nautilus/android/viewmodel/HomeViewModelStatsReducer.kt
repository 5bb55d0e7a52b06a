/*
 * Folds dashboard events into new DashboardStats values, one at a time, dispatching on event type.
 * Session state kept outside DashboardStats lives in the model's cache: the last tick's elapsed
 * time and the engine-counter base. Both are cleared when a new session starts and on every stop.
 * Ticks set speeds, history and, until a base exists, an estimated session total; total-traffic
 * events then set the base and replace the estimate.
 */
package io.nautilus.android.viewmodel

import io.nautilus.android.client.CoreState
import io.nautilus.android.client.TrafficTotal
import io.nautilus.android.client.internal.RealNautilusClient

/**
 * Редьюсер статистики дашборда: сворачивает [StatsEvent] в [DashboardStats].
 */
internal class HomeViewModelStatsReducer(
    private val client: RealNautilusClient,
    private val model: HomeViewModel,
) {
    /**
     * The when has no else, so adding a StatsEvent subtype will not compile until it gets a branch
     * here.
     */
    @Suppress("CognitiveComplexMethod")
    suspend fun reduce(
        current: DashboardStats,
        event: StatsEvent,
    ): DashboardStats = when (event) {
        is StatsEvent.CoreStateChanged -> reduceCoreStateChanged(event, current)
        is StatsEvent.TrafficTick -> reduceTrafficTick(event, current)
        is StatsEvent.TotalTrafficChanged -> reduceTotalTrafficChanged(event, current)
        is StatsEvent.ConnectionsChanged -> reduceConnectionsChanged(event, current)
    }

    /**
     * - Запуск → свежая сессия. Если сессия уже идёт и `runningSinceMs`
     *   неизвестен или совпадает с текущим `sessionStartMs` — no-op.
     * - Остановка → всё нулится.
     */
    private suspend fun reduceCoreStateChanged(
        event: StatsEvent.CoreStateChanged,
        current: DashboardStats,
    ): DashboardStats {
        if (event.state == CoreState.Running) {
            val startedAt = client.runningSinceMs.value
            // Example: running with sessionStartMs 1000 and startedAt 1000 or null returns current
            // unchanged; startedAt 2000 starts a new session at 2000, and so does any Running
            // while stopped.
            val alreadyTracked = current.running &&
                (startedAt == null || startedAt == current.sessionStartMs)
            if (alreadyTracked) return current
            // Свежая сессия — сбрасываем отметку последнего тика и базу итогов.
            model.cache.lastTrafficTickElapsedMs = null
            model.cache.sessionTrafficStartTotal = null
            // Fields not named here take their constructor defaults, so speeds, totals,
            // connections and history restart; the wall clock is used when the client reports no
            // start time.
            return DashboardStats(
                running = true,
                sessionStartMs = startedAt ?: model.now(),
            )
        }
        // Every state other than Running also clears both cache fields, so the next start counts
        // from scratch.
        model.cache.lastTrafficTickElapsedMs = null
        model.cache.sessionTrafficStartTotal = null
        return DashboardStats(
            running = false,
        )
    }

    /**
     * Скорость + нарастающий итог сессии. Пока база счётчиков движка не
     * известна, итог копится как rate × dt, где dt — время между тиками
     * (первый тик после сброса берёт dt = 1 с, отрицательный интервал — 0).
     */
    private fun reduceTrafficTick(
        event: StatsEvent.TrafficTick,
        current: DashboardStats,
    ): DashboardStats {
        if (!current.running) return current
        val nowElapsed = model.elapsedNow()
        val lastElapsed = model.cache.lastTrafficTickElapsedMs
        // Example: last tick at 10_000 ms and now 12_500 gives dt 2.5; a clock reading below the
        // last gives 0.
        val dt = if (lastElapsed != null) (nowElapsed - lastElapsed).coerceAtLeast(0L) / 1000.0 else 1.0
        model.cache.lastTrafficTickElapsedMs = nowElapsed
        val down = event.traffic.downBps.toDouble()
        val up = event.traffic.upBps.toDouble()
        // Each point records the connection count as of the previous event, and only the newest
        // HISTORY_SIZE points are kept.
        val updated = current.copy(
            dl = down,
            ul = up,
            history = (current.history + TrafficPoint(down, up, current.conns)).takeLast(HISTORY_SIZE),
        )
        val base = model.cache.sessionTrafficStartTotal
        // Example: sessDl 5000, down 2000, dt 2.5 gives 10_000. Once a base exists, totals change
        // only through TotalTrafficChanged.
        val nextTotals = if (base == null) {
            updated.copy(
                sessDl = current.sessDl + down * dt,
                sessUl = current.sessUl + up * dt,
            )
        } else {
            updated
        }
        return nextTotals
    }

    /**
     * Точный итог сессии: накопительные счётчики движка минус база. База
     * выставляется лениво при первом [StatsEvent.TotalTrafficChanged] так,
     * чтобы продолжить уже накопленный итог; если счётчики стали меньше базы,
     * база пересчитывается тем же способом.
     */
    private fun reduceTotalTrafficChanged(
        event: StatsEvent.TotalTrafficChanged,
        current: DashboardStats,
    ): DashboardStats =
        if (!current.running) {
            current
        } else {
            val base = model.cache.sessionTrafficStartTotal
            // Example: downBytes 50_000 with sessDl 10_000 sets the down base to 40_000, so a
            // later 52_000 yields 12_000 and continues the estimate; the base is floored at 0.
            if (base == null) {
                model.cache.sessionTrafficStartTotal =
                    TrafficTotal(
                        (event.total.upBytes - current.sessUl.toLong()).coerceAtLeast(0L),
                        (event.total.downBytes - current.sessDl.toLong()).coerceAtLeast(0L),
                    )
                current
            } else {
                val upB = event.total.upBytes - base.upBytes
                val down = event.total.downBytes - base.downBytes
                // If counters fell below the base, the base is rebuilt the same way so the shown
                // totals stay where they are.
                if (upB < 0L || down < 0L) {
                    model.cache.sessionTrafficStartTotal =
                        TrafficTotal(
                            (event.total.upBytes - current.sessUl.toLong()).coerceAtLeast(0L),
                            (event.total.downBytes - current.sessDl.toLong()).coerceAtLeast(0L),
                        )
                    current
                } else {
                    current.copy(
                        sessDl = down.toDouble(),
                        sessUl = upB.toDouble(),
                    )
                }
            }
        }

    /**
     * Only the list size is kept, and lists arriving while stopped are ignored.
     */
    private fun reduceConnectionsChanged(
        event: StatsEvent.ConnectionsChanged,
        current: DashboardStats,
    ): DashboardStats =
        if (!current.running) current else current.copy(
            conns = event.list.size,
        )
}
