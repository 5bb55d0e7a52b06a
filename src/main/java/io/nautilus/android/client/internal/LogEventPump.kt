package io.nautilus.android.client.internal

import io.nautilus.android.client.LogEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Event pump. Holds the hot SharedFlow of kernel log entries and routes
 * every event payload either to the InvokeResultRegistry (invoke results) or into
 * the log flow (log entries).
 *
 * The SharedFlow has `replay = 0` and a buffer that drops the oldest entries, so
 * emitting never suspends.
 */
class LogEventPump(
    scope: CoroutineScope,
    private val routeEvent: (ByteArray) -> RoutedEvent?,
    private val registry: InvokeResultRegistry,
) {
    /**
     * DROP_OLDEST means trySend never fails or suspends. Under a burst past 256, the oldest unread
     * payloads are lost.
     */
    val channel = Channel<ByteArray>(
        capacity = 256,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    // Invoke results get their own channel, separate from log traffic.
    val invokeChannel = Channel<ByteArray>(
        capacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * With replay 0, collectors see only entries emitted after they subscribe. DROP_OLDEST lets
     * tryEmit always succeed.
     */
    private val mutableLogs = MutableSharedFlow<LogEntry>(
        replay = 0,
        extraBufferCapacity = 256,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    val logs: SharedFlow<LogEntry> = mutableLogs.asSharedFlow()

    init {
        scope.launch {
            for (payload in channel) route(payload)
        }
        // This is a separate consumer so invoke results are not queued behind a log backlog.
        scope.launch {
            for (payload in invokeChannel) route(payload)
        }
    }

    /**
     * Queues one event payload from the core's callback thread without blocking it. Payloads
     * carrying [INVOKE_RESULT_MARKER] take the invoke channel.
     */
    fun offer(payload: ByteArray) {
        val marker = INVOKE_RESULT_MARKER
        val isResult = (0..payload.size - marker.size).any { at ->
            marker.indices.all { payload[at + it] == marker[it] }
        }
        (if (isResult) invokeChannel else channel).trySend(payload)
    }

    private fun route(payload: ByteArray) {
        // The pending entry is removed before it completes, so each id completes at most once.
        // Unknown or repeated ids are ignored.
        when (val ev = routeEvent(payload)) {
            is RoutedEvent.Log -> mutableLogs.tryEmit(ev.entry)
            is RoutedEvent.Invoke -> registry.pending.remove(ev.id)?.complete(ev.outcome)
            null -> Unit // unknown/malformed event envelope: dropped
        }
    }

    companion object {
        // UTF-8 bytes of the quoted `invoke_result` token.
        @JvmField
        val INVOKE_RESULT_MARKER = "\"invoke_result\"".encodeToByteArray()
    }
}
