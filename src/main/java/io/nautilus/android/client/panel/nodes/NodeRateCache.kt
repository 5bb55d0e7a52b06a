package io.nautilus.android.client.panel.nodes

import io.nautilus.android.client.panel.api.PanelJson
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Disk-backed cache of per-node rates, exposed through [rates].
 *
 * The file speaks the `{"name":Double}` shape encoded with [PanelJson];
 * malformed or corrupt content reads as empty rather than throwing. Without a
 * [file] the cache stays in memory only.
 */
class NodeRateCache(private val file: File? = null) {

    /**
     * Serializes state changes together with their file operations; blocking
     * file work runs on [io] when a [file] is set.
     */
    private val mutex = Mutex()
    private val mutableRates = MutableStateFlow<Map<String, Double>>(emptyMap())
    private val io: CoroutineDispatcher = Dispatchers.IO

    val rates: StateFlow<Map<String, Double>> = mutableRates.asStateFlow()
    val subscriptionCount: StateFlow<Int> = mutableRates.subscriptionCount

    /**
     * Only clear increments this. replace callers sample it first so a write computed before a
     * clear is dropped.
     */
    @Volatile
    private var generation = 0L
    /**
     * Once set, hydrate is a no-op. replace and clear set it too, so a hydrate that runs later
     * cannot overwrite newer in-memory state with file contents.
     */
    private var hydrated = false

    suspend fun hydrate() = disk {
        mutex.withLock {
            if (hydrated) return@withLock
            mutableRates.value = runCatching {
                val persisted = PanelJson.decodeFromString(
                    MapSerializer(String.serializer(), Double.serializer()),
                    file?.readText() ?: "{}",
                )
                buildMap {
                    for ((name, rate) in persisted) {
                        // Keep only finite, non-negative rates; an out-of-range
                        // literal such as 1e400 decodes to Infinity.
                        if (abs(rate) <= Double.MAX_VALUE && rate >= 0.0) put(name, rate)
                    }
                }
            }.getOrDefault(emptyMap())
            hydrated = true
        }
    }

    /**
     * Applies [rates] only if [generation] still equals [expectedGeneration],
     * i.e. no [clear] ran since it was sampled. The file write is best-effort.
     */
    suspend fun replace(
        expectedGeneration: Long,
        rates: Map<String, Double>,
    ) = disk {
        mutex.withLock {
            if (generation != expectedGeneration) return@withLock
            hydrated = true
            mutableRates.value = rates
            runCatching {
                val target = file ?: return@runCatching
                target.parentFile?.mkdirs()
                // Writing to a temp file in the same directory, then renaming, keeps the target
                // from holding partial JSON.
                val temporary = File.createTempFile(target.name, ".tmp", target.parentFile)
                try {
                    temporary.writeText(
                        PanelJson.encodeToString(
                            MapSerializer(String.serializer(), Double.serializer()),
                            rates,
                        ),
                    )
                    // A failed rename throws here and runCatching swallows it, so memory keeps the
                    // new rates while the file keeps the old.
                    check(temporary.renameTo(target))
                } finally {
                    // Removes the temp file when writing or renaming failed.
                    temporary.delete()
                }
            }
        }
    }

    suspend fun clear() = disk {
        mutex.withLock {
            generation += 1
            hydrated = true
            mutableRates.value = emptyMap()
            // Best-effort delete.
            runCatching { file?.delete() }
        }
    }

    private suspend fun disk(block: suspend () -> Unit) {
        // Memory-only caches run inline without switching dispatcher.
        if (file == null) block() else withContext(io) { block() }
    }
}
