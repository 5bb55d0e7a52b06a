package io.nautilus.android.viewmodel

/** How many traffic ticks (one a second) the dashboard chart keeps. */
internal const val HISTORY_SIZE = 60

/** One traffic tick of the dashboard chart: download and upload rate (bytes/s) and open connections. */
data class TrafficPoint(
    val dl: Double,
    val ul: Double,
    val conns: Int,
)
