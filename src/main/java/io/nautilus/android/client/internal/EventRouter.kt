package io.nautilus.android.client.internal

import io.nautilus.android.client.LogEntry
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * Decodes the core's event payloads. An event is a JSON object whose `type` says what it is:
 * - `invoke_result`: `{id, code, message?, data?}`, the outcome of an accepted invoke;
 * - `log`: `{level, message, timestamp-ms?}`, a kernel log line, also published on [kernelLog].
 */
internal object EventRouter {
    /**
     * Extra fields in event payloads are ignored rather than failing decoding.
     */
    val json = Json { ignoreUnknownKeys = true }

    private val mutableKernelLog = MutableSharedFlow<LogEntry>(
        extraBufferCapacity = 256,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** Kernel log lines as they arrive; nothing is replayed. */
    val kernelLog: SharedFlow<LogEntry> = mutableKernelLog.asSharedFlow()

    /** Returns the routed event, or null for a malformed payload or an unknown type. */
    fun route(payload: ByteArray): RoutedEvent? = runCatching {
        val obj = json.parseToJsonElement(payload.decodeToString()).jsonObject
        when (obj["type"]?.jsonPrimitive?.content) {
            "invoke_result" -> RoutedEvent.Invoke(
                obj.getValue("id").jsonPrimitive.content,
                InvokeOutcome(
                    obj["code"]?.jsonPrimitive?.int ?: -1,
                    obj["message"]?.jsonPrimitive?.contentOrNull,
                    obj["data"] as? JsonObject,
                ),
            )
            "log" -> {
                val entry = LogEntry(
                    obj["timestamp-ms"]?.jsonPrimitive?.long ?: System.currentTimeMillis(),
                    obj["level"]?.jsonPrimitive?.content ?: "info",
                    obj["message"]?.jsonPrimitive?.content.orEmpty(),
                )
                mutableKernelLog.tryEmit(entry)
                RoutedEvent.Log(entry)
            }
            else -> null
        }
    }.getOrNull()
}
