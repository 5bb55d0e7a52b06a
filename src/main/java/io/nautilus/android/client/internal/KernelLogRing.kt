package io.nautilus.android.client.internal

import io.nautilus.android.client.LogEntry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The latest [capacity] kernel log lines, oldest first, for the Logs screen's kernel tab.
 */
class KernelLogRing(private val capacity: Int) {
    private val mutableRecent = MutableStateFlow<List<LogEntry>>(emptyList())
    val recent: StateFlow<List<LogEntry>> = mutableRecent.asStateFlow()

    fun append(entry: LogEntry) {
        mutableRecent.update { (it + entry).takeLast(capacity) }
    }

    fun clear() {
        mutableRecent.value = emptyList()
    }
}
