/*
 * Builds the Logs page rows by combining the selected source, level filter and pause flag with the
 * live app and kernel lists. Each emission renders only the selected source, filters it and
 * reverses it. While paused, it reads the snapshot fields instead of the live lists.
 */
package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.LogEntry
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.log.AppLogEntry
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn

/**
 * Drives the Logs page. App logs come from [AppLog]; kernel logs from
 * [RealNautilusClient.recentKernelLogs].
 *
 * While paused, rows are rendered from the snapshots instead of the live lists.
 */
class LogViewModel(
    val client: RealNautilusClient,
    val appLog: AppLog,
    dispatcher: CoroutineDispatcher,
) : ViewModel() {

    val src = MutableStateFlow(LogSrc.APP)
    /**
     * "all" turns filtering off. Any other value must equal a row's level exactly.
     */
    val level = MutableStateFlow("all")
    val paused = MutableStateFlow(false)

    /**
     * These are plain fields, so assigning them does not by itself cause state to emit again.
     */
    var snapApp: List<AppLogEntry> = emptyList()
    var snapKernel: List<LogEntry> = emptyList()

    /**
     * asReversed returns a reversed view, so the last entry of the list becomes the first row.
     */
    private fun renderApp(entries: List<AppLogEntry>, filter: String): List<LogRowUi> =
        entries.map { LogRowUi(it.timestampMs, it.level, it.type.name, it.message) }
            .filter { filter == "all" || it.level == filter }
            .asReversed()

    private fun renderKernel(entries: List<LogEntry>, filter: String): List<LogRowUi> =
        entries.map {
            // Levels are matched case-insensitively. For example, "WARNING" becomes "warn",
            // "fatal" becomes "error", and anything unrecognized, such as "debug", becomes "info".
            LogRowUi(
                it.timestampMs,
                when (it.level.lowercase()) {
                    "info" -> "info"
                    "warning", "warn" -> "warn"
                    "error", "err", "fatal" -> "error"
                    else -> "info"
                },
                null,
                it.message,
            )
        }.filter { filter == "all" || it.level == filter }.asReversed()

    /**
     * Re-renders whenever any of the five inputs changes. Upstream stays active for 5 seconds
     * after the last collector leaves.
     */
    val state: StateFlow<LogsUiState> = combine(
        src,
        level,
        paused,
        appLog.entries,
        client.recentKernelLogs,
    ) { s: LogSrc, lv: String, p: Boolean, app: List<AppLogEntry>, kernel: List<LogEntry> ->
        val rows = when (s) {
            LogSrc.APP -> renderApp(if (p) snapApp else app, lv)
            LogSrc.KERNEL -> renderKernel(if (p) snapKernel else kernel, lv)
        }
        LogsUiState(rows, s, lv, p)
    }
        .flowOn(dispatcher)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LogsUiState(emptyList(), LogSrc.APP, "all", false))
}
