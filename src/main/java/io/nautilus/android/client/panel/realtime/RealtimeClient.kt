package io.nautilus.android.client.panel.realtime

import io.nautilus.android.client.panel.api.PanelApi
import io.nautilus.android.client.panel.api.PanelApiException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Live-канал Pusher/Soketi для этого устройства:
 *
 *  - берёт параметры из `getRealtimeConfig` API панели,
 *  - открывает OkHttp [WebSocket] на `ws(s)://host:port/path/<app_key>`,
 *  - на запрос подписки получает канальный auth и подписывается на канал,
 *  - раздаёт действия через [actions] в слой выше.
 *
 * Надёжность:
 *  - vendor-ping `pusher:ping` после [LIVENESS_MS] тишины; если и за
 *    [PONG_GRACE_MS] ничего не пришло — сессия считается мёртвой;
 *  - одна петля переподключения с экспоненциальным backoff
 *    ([ReconnectState]), вызывающая [connectOnce] последовательно;
 *  - счётчик попыток обнуляется и [pushConnected] становится true только
 *    когда протокол сообщил об устойчивом соединении.
 */
class RealtimeClient(
    private val api: PanelApi,
    private val okHttp: OkHttpClient,
) {
    /** Источник backoff-состояния для каждого запуска петли. */
    private val backoffFactory: () -> ReconnectState = { ReconnectState() }

    private val _pushConnected = MutableStateFlow(false)

    /** true ⇒ live-соединение подтверждено в текущем цикле. */
    val pushConnected: StateFlow<Boolean> = _pushConnected.asStateFlow()

    /**
     * Emit never suspends. When 8 actions are already buffered, the oldest is dropped, and with no
     * collectors emissions are lost.
     */
    private val _actions = MutableSharedFlow<RealtimeAction>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** Действия из live-канала (обновить подписку/данные пользователя,
     *  сессия отозвана). */
    val actions: SharedFlow<RealtimeAction> = _actions.asSharedFlow()

    private val sessionGen = AtomicLong(0)
    private var loopJob: Job? = null

    /**
     * Запустить реконнект-цикл. Идемпотентно: живая петля не перепланируется.
     */
    fun start(scope: CoroutineScope) {
        if (loopJob?.isActive == true) return
        // A new generation makes any loop still running from an earlier start stop writing the
        // flag.
        val gen = sessionGen.incrementAndGet()
        loopJob = scope.launch { runLoop(gen) }
    }

    /** Остановить цикл и сбросить [pushConnected]. */
    fun stop() {
        // The generation is bumped before cancelling, so the cancelled loop's cleanup leaves the
        // flag to this method.
        sessionGen.incrementAndGet()
        loopJob?.cancel()
        loopJob = null
        _pushConnected.value = false
    }

    // --- Reconnect loop ---

    private suspend fun runLoop(gen: Long) {
        // Backoff state is created fresh for each loop run, so attempts never carry over between
        // starts.
        val state = backoffFactory()
        try {
            while (currentCoroutineContext().isActive) {
                val outcome = try {
                    connectOnce(state, gen)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that stop() ends the loop instead of being
                    // turned into a retry.
                    throw e
                } catch (e: Exception) {
                    SessionOutcome.Retry("connect failed: ${e.message}")
                }
                // Сессия закончилась — сбрасываем флаг, если это текущий цикл.
                if (sessionGen.get() == gen) _pushConnected.value = false
                when (outcome) {
                    SessionOutcome.Stop -> break
                    is SessionOutcome.Retry -> {
                        // The attempt is read before it is incremented, so the first retry waits
                        // about 1 s (0.8 to 1.2 s).
                        val exp = state.attempt
                        val jitter = state.jitterUnit(exp).toDouble()
                        // 1 с · 2^attempt, не более 30 с, с джиттером ±20 %.
                        val baseMs = 1000L shl exp.coerceAtMost(20)
                        // The jitter factor runs from 0.8 to 1.2, so the cap itself can stretch to
                        // 36 s. With jitter 0.5, 8000 ms stays 8000 ms.
                        val delayMs = (baseMs.coerceAtMost(30_000L) *
                            (jitter.coerceIn(0.0, 1.0) * 0.4 + 0.8)).toLong()
                        state.attempt += 1
                        delay(delayMs) // ждём backoff, затем переподключаемся
                    }
                }
            }
        } finally {
            if (sessionGen.get() == gen) _pushConnected.value = false
        }
    }

    sealed interface SessionOutcome {
        data object Stop : SessionOutcome
        data class Retry(val why: String) : SessionOutcome
    }

    /**
     * Одна попытка live-соединения. Возвращает [SessionOutcome.Stop] когда
     * реконнектить не нужно (realtime выключен в адаптере или сервер велел
     * остановиться); [SessionOutcome.Retry] — когда надо отработать backoff
     * и попробовать снова (обрыв сокета, сбой канального auth,
     * liveness-таймаут, фатальная ошибка протокола).
     */
    suspend fun connectOnce(state: ReconnectState, gen: Long): SessionOutcome {
        val config = try {
            api.getRealtimeConfig()
        } catch (e: PanelApiException) {
            // Адаптер недоступен — ретрай по backoff.
            return SessionOutcome.Retry("config: ${e.message}")
        }
        // Stop ends the loop entirely; only another start() reconnects.
        if (!config.enabled) return SessionOutcome.Stop

        val inbound = Channel<String>(64)
        val closed = CompletableDeferred<String>()

        val url = buildString {
            // Only "https" or "wss" selects a secure socket. Any other scheme falls back to "ws".
            append(if (config.scheme == "https" || config.scheme == "wss") "wss" else "ws")
            append("://")
            append(config.host)
            append(":")
            append(config.port)
            append(config.path)
            append("/")
            append(config.appKey)
        }
        // Listener кладёт входящие фреймы в канал, а обрыв/закрытие — в [closed].
        val listener = object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                // The listener callback cannot suspend. When 64 frames are already queued, trySend
                // fails and the frame is lost.
                inbound.trySend(text)
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // Only the first completion counts. Later failure or close reasons are ignored.
                closed.complete(t.message ?: "socket failure")
                inbound.close()
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // The server's close frame ends the session at once; onClosed would only follow
                // a close sent back.
                closed.complete("socket closing: $code $reason")
                inbound.close()
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                closed.complete("socket closed: $code $reason")
                inbound.close()
            }
        }
        val ws = okHttp.newWebSocket(Request.Builder().url(url).build(), listener)

        fun send(event: String, data: JsonObject) {
            ws.send(JsonObject(mapOf("event" to JsonPrimitive(event), "data" to data)).toString())
        }

        try {
            while (true) {
                // Each received frame restarts the silence window. Null here means the timeout
                // expired, or the socket ended and closed the inbound channel.
                var raw = withTimeoutOrNull(LIVENESS_MS) { inbound.receiveCatching().getOrNull() }
                if (raw == null) {
                    if (closed.isCompleted) return SessionOutcome.Retry(closed.await())
                    // Тишина в течение LIVENESS_MS: проверяем живость
                    // vendor-ping'ом; если за PONG_GRACE_MS ничего не пришло,
                    // сессия мёртвая.
                    send("pusher:ping", JsonObject(emptyMap()))
                    // Any frame counts as a sign of life, not only a pong.
                    raw = withTimeoutOrNull(PONG_GRACE_MS) { inbound.receiveCatching().getOrNull() }
                    if (raw == null) {
                        if (closed.isCompleted) return SessionOutcome.Retry(closed.await())
                        return SessionOutcome.Retry("liveness timeout")
                    }
                }
                when (val action = handleFrame(parseFrame(raw))) {
                    is RealtimeAction.Subscribe -> {
                        val auth = try {
                            api.channelAuth(action.socketId, config.channel)
                        } catch (e: PanelApiException) {
                            return SessionOutcome.Retry("channel auth: ${e.message}")
                        }
                        send(
                            "pusher:subscribe",
                            JsonObject(
                                mapOf(
                                    "channel" to JsonPrimitive(config.channel),
                                    "auth" to JsonPrimitive(auth),
                                ),
                            ),
                        )
                    }
                    RealtimeAction.MarkStable.INSTANCE -> {
                        // Устойчивое соединение сбрасывает backoff.
                        state.attempt = 0
                        // Флаг поднимает только текущий цикл (generation).
                        if (sessionGen.get() == gen) {
                            _pushConnected.value = true
                        }
                    }
                    RealtimeAction.SendPong.INSTANCE ->
                        send("pusher:pong", JsonObject(emptyMap()))
                    RealtimeAction.RefreshSubscribe.INSTANCE,
                    RealtimeAction.RefreshUserInfo.INSTANCE,
                    is RealtimeAction.SessionRevoked -> _actions.emit(action)
                    is RealtimeAction.FatalStop -> return SessionOutcome.Stop
                    is RealtimeAction.Fatal -> return SessionOutcome.Retry(action.message)
                    RealtimeAction.Noop.INSTANCE -> {}
                }
            }
        } finally {
            // cancel() runs on every exit, including early returns and coroutine cancellation.
            ws.cancel()
            if (sessionGen.get() == gen) _pushConnected.value = false
        }
    }

    // --- Constants ---

    private companion object {
        /** Молчание в течение этого времени триггерит `pusher:ping`. */
        const val LIVENESS_MS = 30_000L
        /** После ping ждём фрейм в течение этого времени перед тем как
         *  объявить сессию мёртвой. */
        const val PONG_GRACE_MS = 10_000L
    }
}
