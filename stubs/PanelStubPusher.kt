/*
 * Stand-in for the panel's realtime push server, a Pusher-protocol WebSocket, served by the panel
 * stand-in (PanelStub) on its own port at /app/<app key>, the path its /realtime/config names. Each
 * account has one private channel. The panel's /user/broadcasting/auth signs a socket id and that
 * channel ("<app key>:<HMAC-SHA256 hex of socket_id:channel>"), and a `pusher:subscribe` is accepted
 * only with that signature. It answers `pusher:ping` with `pusher:pong`, and pushes
 * `subscription.changed` {reason} and `session.revoked` {device_uuid} to the account's channel.
 * Frames are `{"event", "channel", "data"}` with `data` a JSON string, as the protocol has them.
 *
 * Admin hooks for tests: subscribed(email) (sockets subscribed to the account's channel),
 * connections (sockets opened so far), pongs (pongs received), ping(), sendError(code)
 * (a `pusher:error` to every socket), dropConnections() (cuts every socket, as a network drop would),
 * closeConnections() (a close frame to every socket, as a server going down would).
 */
package stubs

import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.ws.RealWebSocket
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class PanelStubPusher {
    private val lock = Any()
    private val channels = HashMap<String, String>()
    /** Open sockets, each with its socket id and the channel it subscribed to (null until then). */
    private val sockets = LinkedHashMap<WebSocket, Pair<String, String?>>()
    private val secret = SecretKeySpec("stub-pusher-secret".toByteArray(), "HmacSHA256")

    val connections = AtomicInteger()
    val pongs = AtomicInteger()

    /** The data of /realtime/config for [email], reached at [host]:[port] (the panel's own). */
    fun config(email: String, host: String, port: Int): JsonObject = buildJsonObject {
        put("enabled", true)
        put("scheme", "http")
        put("host", host)
        put("port", port)
        put("app_key", APP_KEY)
        put("path", PATH)
        put("channel", channel(email))
    }

    /** The channel auth for [socketId], or null when [channelName] is not the account's. */
    fun auth(email: String, socketId: String?, channelName: String?): String? =
        if (socketId == null || channelName != channel(email)) null else sign(socketId, channelName)

    /** The WebSocket upgrade when [request] is for the push path, else null. */
    fun serve(request: RecordedRequest): MockResponse? {
        val path = request.requestUrl?.encodedPath ?: return null
        if (!path.startsWith("$PATH/")) return null
        return MockResponse().withWebSocketUpgrade(Socket(path.removePrefix("$PATH/")))
    }

    /** Tells every device of [email] that its plan or wallet changed. */
    fun subscriptionChanged(email: String, reason: String) =
        push(email, "subscription.changed", buildJsonObject { put("reason", reason) })

    /** Tells every device of [email] that the device [deviceUuid] was removed. */
    fun sessionRevoked(email: String, deviceUuid: String) =
        push(email, "session.revoked", buildJsonObject { put("device_uuid", deviceUuid) })

    fun subscribed(email: String): Int = synchronized(lock) { sockets.values.count { it.second == channel(email) } }

    fun ping() = toAll(frame("pusher:ping", null, JsonObject(emptyMap())))

    fun sendError(code: Int) = toAll(frame("pusher:error", null, buildJsonObject { put("code", code); put("message", "stub error $code") }))

    /** Cuts every socket without a close frame, as a network drop would. */
    fun dropConnections() = synchronized(lock) {
        // A server-side socket has no call to cancel, so its connection is closed under it, on the
        // socket's own writer queue: its writer may still be flushing the last frame on another thread.
        val streams = RealWebSocket::class.java.getDeclaredField("streams").apply { isAccessible = true }
        val queue = RealWebSocket::class.java.getDeclaredField("taskQueue").apply { isAccessible = true }
        sockets.keys.toList().forEach { socket ->
            (queue.get(socket) as TaskQueue).execute("drop") { (streams.get(socket) as RealWebSocket.Streams?)?.sink?.close() }
        }
    }

    /** Closes every socket with a close frame, as a server going down would. */
    fun closeConnections() = synchronized(lock) { sockets.keys.toList().forEach { it.close(1001, "going away") } }

    private fun channel(email: String): String = synchronized(lock) { channels.getOrPut(email) { "private-user.${channels.size + 1}" } }

    private fun sign(socketId: String, channel: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(secret) }
        return "$APP_KEY:" + mac.doFinal("$socketId:$channel".toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun push(email: String, event: String, data: JsonObject) = synchronized(lock) {
        val channel = channel(email)
        sockets.filterValues { it.second == channel }.keys.forEach { it.send(frame(event, channel, data)) }
    }

    private fun toAll(text: String) = synchronized(lock) { sockets.keys.forEach { it.send(text) } }

    private fun frame(event: String, channel: String?, data: JsonObject) = buildJsonObject {
        put("event", event)
        if (channel != null) put("channel", channel)
        put("data", data.toString())
    }.toString()

    /** One client connection; [key] is the app key its path names. */
    private inner class Socket(private val key: String) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            connections.incrementAndGet()
            if (key != APP_KEY) {
                webSocket.send(frame("pusher:error", null, buildJsonObject { put("code", 4001); put("message", "Application does not exist") }))
                webSocket.close(4001, "Application does not exist")
                return
            }
            val socketId = "${connections.get()}.${System.nanoTime() % 1_000_000}"
            synchronized(lock) { sockets[webSocket] = socketId to null }
            webSocket.send(frame("pusher:connection_established", null, buildJsonObject { put("socket_id", socketId); put("activity_timeout", 120) }))
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val frame = runCatching { Json.parseToJsonElement(text) as JsonObject }.getOrNull() ?: return
            // The client sends `data` as an object; a string holding one is read too.
            val data = when (val d = frame["data"]) {
                is JsonObject -> d
                is JsonPrimitive -> runCatching { Json.parseToJsonElement(d.content) as JsonObject }.getOrNull()
                else -> null
            } ?: JsonObject(emptyMap())
            when ((frame["event"] as? JsonPrimitive)?.contentOrNull) {
                "pusher:ping" -> webSocket.send(frame("pusher:pong", null, JsonObject(emptyMap())))
                "pusher:pong" -> pongs.incrementAndGet()
                "pusher:subscribe" -> synchronized(lock) {
                    val socketId = sockets[webSocket]?.first ?: return
                    val channel = (data["channel"] as? JsonPrimitive)?.contentOrNull.orEmpty()
                    if ((data["auth"] as? JsonPrimitive)?.contentOrNull != sign(socketId, channel)) {
                        webSocket.send(frame("pusher:error", null, buildJsonObject { put("code", JsonNull); put("message", "Invalid signature") }))
                    } else {
                        sockets[webSocket] = socketId to channel
                        webSocket.send(frame("pusher_internal:subscription_succeeded", channel, JsonObject(emptyMap())))
                    }
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = forget(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = forget(webSocket)

        private fun forget(webSocket: WebSocket) {
            synchronized(lock) { sockets -= webSocket }
        }
    }

    companion object {
        const val APP_KEY = "stub-app-key"
        const val PATH = "/app"
    }
}
