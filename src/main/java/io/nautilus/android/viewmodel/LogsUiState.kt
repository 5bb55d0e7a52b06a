/*
 * Rendered rows, together with the source, filter and pause flag used to build them.
 */
package io.nautilus.android.viewmodel

data class LogsUiState(
    val rows: List<LogRowUi>,
    val src: LogSrc,
    val level: String,
    val paused: Boolean,
)
