package io.nautilus.android.viewmodel

/**
 * Stats aggregation model for dashboard cards.
 *
 * @property running whether the core is running.
 * @property sessionStartMs session start time in ms; 0 by default.
 * @property dl / ul current download / upload rates.
 * @property history recent speed samples, the newest [HISTORY_SIZE].
 * @property sessDl / sessUl session totals.
 * @property conns active connection count.
 */
data class DashboardStats(
    val running: Boolean = false,
    val sessionStartMs: Long = 0L,
    val dl: Double = 0.0,
    val ul: Double = 0.0,
    val history: List<TrafficPoint> = emptyList(),
    val sessDl: Double = 0.0,
    val sessUl: Double = 0.0,
    val conns: Int = 0,
)
