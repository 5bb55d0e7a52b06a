package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.closeAllConnections
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** VM for the connections screen — UI filter (tcp + process != self) + sort (DL desc, id asc tie-break) + speed calc. */
class ConnsViewModel(private val client: RealNautilusClient) : ViewModel() {

    // UI filter — self package
    private val selfPackageName = "org.xflash.android"

    /** hide this app's own connections */
    private val excludeSelf = true

    /** previous sample — for speed calc */
    private var prevBytes: Map<String, Pair<Long, Long>> = emptyMap() // id → (download, upload)
    /**
     * Null means there is no earlier sample. The next sample then gets dt 0, and every speed is 0.
     */
    private var prevSampleElapsedMs: Long? = null

    /** monotonic elapsed-ms clock — time base for speed calc */
    private val elapsedNow: () -> Long = { android.os.SystemClock.elapsedRealtime() }

    /**
     * This runs on an emission from either flow. A coreState emission while Running also counts as
     * a sample and shortens the next dt.
     */
    val state: StateFlow<ConnsUiState> = combine(
        client.coreState, client.connectionsFlow,
    ) { coreState, raw ->
        if (coreState != CoreState.Running) {
            // not running: drop the previous sample
            prevBytes = emptyMap()
            // Clearing here stops the first sample after a restart from being measured against
            // byte counts from the earlier session.
            prevSampleElapsedMs = null
            return@combine ConnsUiState(rows = emptyList(), running = false)
        }

        // elapsed ms since previous sample
        val nowMs = elapsedNow()
        // On the first sample the previous time is taken as now, giving dt 0.
        val dtMs = nowMs - (prevSampleElapsedMs ?: nowMs)
        val dt = if (dtMs < 0L) 0L else dtMs   // clamp if negative

        // filter: tcp + package != self
        val filtered = raw.filter { c ->
            c.network == "tcp" && (!excludeSelf || c.process != selfPackageName)
        }

        // speed calc: delta / dt for each id
        val rows = filtered.map { c ->
            val (prevDl, prevUl) = prevBytes[c.id] ?: (c.downBytes to c.upBytes)
            // A new id uses its own counts as the baseline, so its speed is 0 rather than
            // total/dt. A shrinking counter gives 0. For example, 300000 more bytes over 1500 ms
            // gives 200000 bytes/s.
            val dl = if (dt > 0) ((c.downBytes - prevDl).coerceAtLeast(0L)) / (dt / 1000.0) else 0.0
            val ul = if (dt > 0) ((c.upBytes - prevUl).coerceAtLeast(0L)) / (dt / 1000.0) else 0.0
            // destination chain[0] — missing, blank or "DIRECT" → "Direct"
            val destination = c.chain.firstOrNull().let { destRaw ->
                val d = destRaw?.takeIf { it.isNotBlank() && it != "DIRECT" }
                // A chain of [] or ["DIRECT"] gives "Direct", and ["proxy-a"] gives "proxy-a".
                d ?: "Direct"
            }
            ConnRowUi(
                c.id,
                c.host,
                destination,
                c.rule,
                c.rulePayload,
                c.process,
                c.destIp,
                c.destPort,
                c.startMs,
                c.downBytes,
                c.upBytes,
                dl,
                ul,
            )
        }

        // sort: DL desc, id asc tie-break
        val sorted = rows.sortedWith(
            compareByDescending<ConnRowUi> { it.downSpeed }.thenBy { it.id }
        )

        // rebuild prevBytes from this sample
        val cap = (filtered.size / 0.75f + 1).toInt().let { if (it < 16) 16 else it }
        // Only ids from this sample are kept, so closed connections drop out. The capacity allows
        // for the 0.75 load factor with a minimum of 16: 30 rows give 30/0.75+1 = 41.
        prevBytes = LinkedHashMap<String, Pair<Long, Long>>(cap).also { map ->
            filtered.forEach { c -> map[c.id] = c.downBytes to c.upBytes }
        }
        // advance to now for next sample
        prevSampleElapsedMs = nowMs

        ConnsUiState(rows = sorted, running = true)
    }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000),
        ConnsUiState(),
    )

    /** Closes every connection the core holds; the rows go with the next poll. */
    fun closeAll() {
        viewModelScope.launch { client.closeAllConnections() }
    }
}
