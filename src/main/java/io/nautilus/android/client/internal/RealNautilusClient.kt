package io.nautilus.android.client.internal

import io.nautilus.android.client.ConnectionInfo
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.LogEntry
import io.nautilus.android.client.Traffic
import io.nautilus.android.client.TrafficTotal
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.ffi.Envelope
import io.nautilus.android.client.ffi.NautilusFfi
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.SettingKeys
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

/**
 * Kotlin client over [NautilusFfi].
 *
 * - Invoke calls hop to `Dispatchers.IO` and are paired with their responses through
 *   [invokeResults].
 * - Lifecycle mutations (`start` / `reload` / `standby`, and the sync's `reloadSubscription`)
 *   run through [onIoSerialized], which holds [lifecycleMutex] so they stay exclusive across
 *   threads.
 * - Core state is taken from [bus].
 */
class RealNautilusClient(
    val bus: CoreStateBus,
    log: AppLog,
    val settings: DataStoreSettingsStore,
) {

    /**
     * Cached encoded `start_overrides` bytes. Updated every time the core is started, reloaded
     * or put on standby; restored to the previous value when a reload fails.
     */
    @Volatile
    var startOverrides: ByteArray = ByteArray(0)

    /**
     * Cached raw config bytes. Same lifetime semantics as [startOverrides].
     */
    @Volatile
    var startConfig: ByteArray = ByteArray(0)

    /**
     * ignoreUnknownKeys affects only decoding and encodeDefaults only serializable classes; the
     * client itself only encodes JsonObject values with this instance.
     */
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    val lifecycleMutex = Mutex()

    // Background work runs on Dispatchers.Default; a failing child does not cancel the others.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Request/response correlation for invoke calls. Declared before the pump, which completes
    // its entries.
    val invokeResults = InvokeResultRegistry()

    /**
     * Monotonically increasing invoke request id; seeds the request envelope `id` so the
     * routing side can complete the matching [invokeResults] entry.
     */
    val invokeIdSeq = AtomicLong(0L)

    /**
     * Declared after invokeResults because property initialisers run in source order; the pump
     * needs a non-null registry when it is built.
     */
    val logPump = LogEventPump(scope, EventRouter::route, invokeResults)

    /**
     * In-process kernel log ring holding the latest 800 entries.
     */
    val kernelLogRing = KernelLogRing(800)

    /**
     * Init blocks run in declaration order, so kernelLogRing must be declared above this block or
     * the collector would append to an uninitialised property.
     */
    init {
        scope.launch { EventRouter.kernelLog.collect { kernelLogRing.append(it) } }
        scope.launch { bus.coreState.collect { state -> log.i("NautilusClient", "core state: $state") } }
    }

    val recentKernelLogs: StateFlow<List<LogEntry>> = kernelLogRing.recent

    // ── Polled read-flows ────────────────────────────────────────────────────
    //
    // Each read is exposed as a shared polled flow: while the core is running,
    // [transformLatest] emits a fresh sample and then waits; a core transition
    // cancels the active poll loop. Polls run on [Dispatchers.IO], and sharing stops
    // five seconds after the last subscriber leaves.

    /**
     * Throughput flow from the kernel `get_traffic` call; a failed poll yields zero traffic.
     */
    val trafficFlow: SharedFlow<Traffic> = polledFlow(Traffic(0L, 0L)) {
        // fetch is not suspending, so runCatching only catches failures of the blocking native
        // call and JSON access, which all become zero traffic.
        runCatching {
            // The reply is read from nativeInvoke's return value, not from invokeResults; the
            // method name doubles as the id, which never equals a numeric id from invokeIdSeq.
            val data = Envelope.dataObject(
                NautilusFfi.INSTANCE.nativeInvoke(buildInvokeRequest("get_traffic", "get_traffic", emptyMap())),
            )
            // A missing "up" or "down" field reads as 0 rather than failing the sample.
            Traffic(
                data["up"]?.jsonPrimitive?.long ?: 0L,
                data["down"]?.jsonPrimitive?.long ?: 0L,
            )
        }.getOrDefault(Traffic(0L, 0L))
    }

    /**
     * Cumulative traffic-total flow from `get_total_traffic`; a failed poll yields null.
     */
    val totalTrafficFlow: SharedFlow<TrafficTotal?> = polledFlow(null) {
        // Unlike trafficFlow, a failure yields null so callers can tell "no data" from a real zero
        // total.
        runCatching {
            val data = Envelope.dataObject(
                NautilusFfi.INSTANCE.nativeInvoke(buildInvokeRequest("get_total_traffic", "get_total_traffic", emptyMap())),
            )
            TrafficTotal(
                data["up"]?.jsonPrimitive?.long ?: 0L,
                data["down"]?.jsonPrimitive?.long ?: 0L,
            )
        }.getOrNull()
    }

    /**
     * Active connection list flow from `get_connections`; a failed poll yields an empty list.
     */
    val connectionsFlow: SharedFlow<List<ConnectionInfo>> = polledFlow(emptyList()) {
        runCatching {
            // Any parse or call failure collapses to an empty list for this one-second sample
            // only; the next tick tries again.
            parseConnections(
                Envelope.dataObject(
                    NautilusFfi.INSTANCE.nativeInvoke(buildInvokeRequest("get_connections", "get_connections", emptyMap())),
                ),
            )
        }.getOrDefault(emptyList())
    }

    val coreState: StateFlow<CoreState> = bus.coreState
    val runningSinceMs: StateFlow<Long?> = bus.runningSinceMs

    // ── Invoke ───────────────────────────────────────────────────────────────

    /** Sends [method] with [data] and waits up to [timeoutMs] for the routed response. */
    suspend fun awaitInvoke(method: String, data: Map<String, JsonElement>, timeoutMs: Long): JsonObject =
        withContext(Dispatchers.IO) {
            // The first id is "1". Ids are unique per client instance, so concurrent calls never
            // share a registry entry.
            val id = invokeIdSeq.incrementAndGet().toString()
            // Registered before the native call so a response routed while nativeInvoke is still
            // returning finds its entry.
            val pending = invokeResults.register(id)
            try {
                // checkOk throws before the wait when the core rejects the request; finally still
                // removes the entry.
                Envelope.checkOk(NautilusFfi.INSTANCE.nativeInvoke(buildInvokeRequest(id, method, data)))
                // The timeout bounds only the wait for the routed response, not the native call
                // above.
                val outcome = withTimeout(timeoutMs) { pending.await() }
                // A routed failure throws like a rejected request does.
                check(outcome.code == 0) { "invoke $method failed (code=${outcome.code}, ${outcome.message})" }
                outcome.data ?: JsonObject(emptyMap())
            } finally {
                // Runs on success, timeout, rejection and cancellation, so entries never outlive
                // their call.
                invokeResults.remove(id)
            }
        }

    fun buildInvokeRequest(id: String, method: String, data: Map<String, JsonElement>): ByteArray {
        val request = JsonObject(
            mapOf(
                "id" to JsonPrimitive(id),
                "method" to JsonPrimitive(method),
                "data" to JsonObject(data),
            ),
        )
        // The request is always a JSON object with exactly id, method and data, where data may be
        // empty.
        return json.encodeToString(JsonObject.serializer(), request).toByteArray(Charsets.UTF_8)
    }

    /**
     * Per-probe timeout for `test_delay` / `test_group_delay`, read fresh from
     * [SettingKeys.testTimeoutMs] at each call and coerced to 1..30 s.
     */
    suspend fun delayTestTimeoutMs(): Int =
        settings.flow(SettingKeys.testTimeoutMs).first().coerceIn(1_000, 30_000)

    /** Runs [block] on [Dispatchers.IO] while holding [lifecycleMutex]. */
    suspend fun <T> onIoSerialized(block: suspend () -> T): T =
        withContext(Dispatchers.IO) { lifecycleMutex.withLock { block() } }

    /**
     * The first sample is emitted immediately and then once per second. replay = 1 hands late
     * subscribers the latest sample, or initial when the core is not running.
     */
    fun <T> polledFlow(initial: T, fetch: () -> T): SharedFlow<T> =
        bus.coreState
            .map { it is CoreState.Running }
            .distinctUntilChanged()
            .transformLatest { running ->
                if (!running) {
                    // Emitted once per transition to not-running, which clears stale samples for
                    // replaying subscribers.
                    emit(initial)
                    return@transformLatest
                }
                while (true) {
                    // fetch blocks on the native call; flowOn below moves this loop to
                    // Dispatchers.IO.
                    emit(fetch())
                    delay(1_000L)
                }
            }
            .flowOn(Dispatchers.IO)
            .shareIn(scope, SharingStarted.WhileSubscribed(5_000L), replay = 1)

    // ── Health ───────────────────────────────────────────────────────────────

    /** Delay of a single node in ms, or null on timeout or failure. */
    suspend fun testNode(name: String): Int? =
        try {
            // Example: a setting of 500 becomes 1 000 ms and 45 000 becomes 30 000 ms.
            val timeoutMs = delayTestTimeoutMs()
            // The wait allows 3 s beyond the probe timeout, e.g. 8 000 ms for a 5 000 ms probe, so
            // the core can report its own timeout first.
            val result = awaitInvoke(
                "test_delay",
                mapOf(
                    "name" to JsonPrimitive(name),
                    "url" to JsonPrimitive("https://www.gstatic.com/generate_204"),
                    "timeout-ms" to JsonPrimitive(timeoutMs),
                ),
                3_000L + timeoutMs,
            )
            // A missing or non-numeric delay-ms yields null rather than throwing.
            result["delay-ms"]?.jsonPrimitive?.content?.toIntOrNull()
        } catch (e: TimeoutCancellationException) {
            // This catch must precede CancellationException: TimeoutCancellationException is a
            // subtype and would otherwise be rethrown.
            null
        } catch (e: CancellationException) {
            // Other cancellations propagate so the caller's scope can stop.
            throw e
        } catch (e: Exception) {
            null
        }

    /** Updates geo data, optionally for a single [target]; true on success. */
    suspend fun updateGeo(target: String?): Boolean =
        try {
            // With a null target the request carries no "target" key at all.
            val data = if (target != null) mapOf("target" to JsonPrimitive(target)) else emptyMap()
            awaitInvoke("update_geo", data, 60_000L)
            true
        } catch (e: TimeoutCancellationException) {
            false
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }

    suspend fun updateRuleProvider(name: String): Boolean =
        try {
            // Same error mapping as updateGeo, with a 30 s wait.
            awaitInvoke("update_rule_provider", mapOf("name" to JsonPrimitive(name)), 30_000L)
            true
        } catch (e: TimeoutCancellationException) {
            false
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }

    /** Delays of all members of [group]; empty on timeout or failure. */
    suspend fun urlTest(group: String): Map<String, Int> =
        try {
            val timeoutMs = delayTestTimeoutMs()
            val result = awaitInvoke(
                "test_group_delay",
                mapOf(
                    "group" to JsonPrimitive(group),
                    "url" to JsonPrimitive("https://www.gstatic.com/generate_204"),
                    "timeout-ms" to JsonPrimitive(timeoutMs),
                ),
                3_000L + timeoutMs,
            )
            // The timeout is per probe; the 3 s margin must cover the whole group response.
            parseDelays(result)
        } catch (e: TimeoutCancellationException) {
            emptyMap()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyMap()
        }
}

/** Reads `get_connections` data: `{connections: [{id, network, host, chain, up, down, start-ms, ...}]}`. */
private fun parseConnections(data: JsonObject): List<ConnectionInfo> =
    data["connections"]?.jsonArray.orEmpty().map { element ->
        val c = element.jsonObject
        fun text(key: String) = c[key]?.jsonPrimitive?.content.orEmpty()
        fun number(key: String) = c[key]?.jsonPrimitive?.long ?: 0L
        ConnectionInfo(
            text("id"), text("network"), text("host"),
            c["chain"]?.jsonArray.orEmpty().map { it.jsonPrimitive.content },
            number("up"), number("down"), number("start-ms"),
            text("rule"), text("rule-payload"), text("process"), text("dest-ip"), number("dest-port").toInt(),
        )
    }

/** Reads `test_group_delay` data: `{delays: {name: ms}}`; members that failed are absent. */
private fun parseDelays(data: JsonObject): Map<String, Int> =
    data["delays"]?.jsonObject.orEmpty().mapValues { it.value.jsonPrimitive.int }
