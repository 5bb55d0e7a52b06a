/*
 * The inbound of the native core's stand-in (CoreStub.kt), which stands in for `libnautilus_jni`:
 * while the core runs it listens on the config's `mixed-port` on this machine's loopback as an HTTP
 * proxy, as a core's mixed inbound does. Traffic sent through that port is what the core lists as
 * its connections and counts as its traffic.
 */
package stubs

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Takes CONNECT requests and plain requests with an absolute `http://` URL. Each connection is
 * routed by [CoreStub.route] (a REJECT closes it), its owner asked of the app, and carried straight
 * to its destination on a protected socket; a plain request goes on in origin form with
 * `Connection: close`, so one connection carries one request. Bytes are counted per connection
 * and in total, and `close_connections` or `stop` closes both sockets of each.
 */
internal class CoreStubProxy(private val core: CoreStub) {
    private class Conn(val host: String, val port: Int, val route: CoreStub.Route, val process: String, val client: Socket) {
        val id: String = UUID.randomUUID().toString()
        val startMs = System.currentTimeMillis()
        val up = AtomicLong()
        val down = AtomicLong()
        @Volatile var upstream: Socket? = null
        @Volatile var destIp = ""

        fun close() {
            runCatching { client.close() }
            runCatching { upstream?.close() }
        }
    }

    private var server: ServerSocket? = null
    private val conns = ConcurrentHashMap<String, Conn>()
    private val totalUp = AtomicLong()
    private val totalDown = AtomicLong()

    // The rate `get_traffic` reports: bytes a second over the time since the sample before.
    private var sampleAtMs = 0L
    private var sampleUp = 0L
    private var sampleDown = 0L
    private var rateUp = 0L
    private var rateDown = 0L

    /** Listens on [port] (none when null); the listener stays as it is when a reload keeps the port. */
    @Synchronized
    fun listen(port: Int?) {
        val open = server
        if (open != null && !open.isClosed && open.localPort == port) return
        open?.close()
        server = null
        if (port == null) return
        val socket = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        server = socket
        thread(isDaemon = true, name = "core-stub-mixed-$port") { accept(socket) }
        core.log("info", "mixed port listening at 127.0.0.1:$port")
    }

    /** Closes the listener and every connection; the totals start again at the next start. */
    @Synchronized
    fun stop() {
        server?.close()
        server = null
        closeAll()
        totalUp.set(0)
        totalDown.set(0)
        sampleAtMs = 0
        rateUp = 0
        rateDown = 0
    }

    fun closeAll() {
        conns.values.forEach { it.close() }
    }

    @Synchronized
    fun traffic(): JsonObject {
        val now = System.currentTimeMillis()
        val up = totalUp.get()
        val down = totalDown.get()
        if (sampleAtMs == 0L || now - sampleAtMs >= 1_000) {
            if (sampleAtMs != 0L) {
                rateUp = (up - sampleUp) * 1_000 / (now - sampleAtMs)
                rateDown = (down - sampleDown) * 1_000 / (now - sampleAtMs)
            }
            sampleAtMs = now
            sampleUp = up
            sampleDown = down
        }
        return buildJsonObject { put("up", rateUp); put("down", rateDown) }
    }

    fun totalTraffic(): JsonObject = buildJsonObject { put("up", totalUp.get()); put("down", totalDown.get()) }

    fun connections(): JsonObject = buildJsonObject {
        putJsonArray("connections") {
            for (c in conns.values) {
                addJsonObject {
                    put("id", c.id)
                    put("network", "tcp")
                    put("host", c.host)
                    putJsonArray("chain") { c.route.chain.forEach { add(it) } }
                    put("up", c.up.get())
                    put("down", c.down.get())
                    put("start-ms", c.startMs)
                    put("rule", c.route.rule)
                    put("rule-payload", c.route.payload)
                    put("process", c.process)
                    put("dest-ip", c.destIp)
                    put("dest-port", c.port)
                }
            }
        }
    }

    private fun accept(server: ServerSocket) {
        while (true) {
            val client = try {
                server.accept()
            } catch (e: IOException) {
                return
            }
            thread(isDaemon = true, name = "core-stub-conn") { client.use { serve(it) } }
        }
    }

    private fun serve(client: Socket) {
        val input = BufferedInputStream(client.getInputStream())
        val lines = readHead(input)?.split("\r\n") ?: return
        val (method, target, version) = lines[0].split(' ').takeIf { it.size == 3 } ?: return reply(client, "400 Bad Request")
        val host: String
        val port: Int
        var request: ByteArray? = null
        if (method == "CONNECT") {
            host = target.substringBeforeLast(':').removeSurrounding("[", "]")
            port = target.substringAfterLast(':').toIntOrNull() ?: return reply(client, "400 Bad Request")
        } else {
            val uri = runCatching { URI(target) }.getOrNull()?.takeIf { it.scheme == "http" && it.host != null }
                ?: return reply(client, "400 Bad Request")
            host = uri.host.removeSurrounding("[", "]")
            port = if (uri.port == -1) 80 else uri.port
            val path = uri.rawPath.ifEmpty { "/" } + (uri.rawQuery?.let { "?$it" } ?: "")
            val headers = lines.drop(1).filter { line ->
                val name = line.substringBefore(':').trim().lowercase()
                line.isNotEmpty() && !name.startsWith("proxy-") && name != "connection"
            }
            request = (listOf("$method $path $version") + headers + listOf("Connection: close", "", "")).joinToString("\r\n").toByteArray()
        }
        val route = core.route(host) ?: return
        if (route.chain.first() == "REJECT") {
            core.log("info", "$host:$port rejected by ${route.rule} ${route.payload}")
            return
        }
        val conn = Conn(host, port, route, runCatching { core.owner(client) }.getOrDefault(""), client)
        val upstream = Socket()
        try {
            core.protect(upstream)
            val address = core.addresses(host).firstOrNull() ?: throw IOException("$host does not resolve")
            upstream.connect(InetSocketAddress(address, port), 10_000)
            conn.destIp = address.hostAddress
        } catch (e: IOException) {
            upstream.close()
            core.log("warning", "$host:$port not reached: ${e.message}")
            return reply(client, "502 Bad Gateway")
        }
        conn.upstream = upstream
        conns[conn.id] = conn
        try {
            if (request == null) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
            } else {
                upstream.getOutputStream().write(request)
                conn.up.addAndGet(request.size.toLong())
                totalUp.addAndGet(request.size.toLong())
            }
            val sending = thread(isDaemon = true, name = "core-stub-up") { pipe(input, upstream, conn, conn.up, totalUp) }
            pipe(upstream.getInputStream(), client, conn, conn.down, totalDown)
            sending.join()
        } catch (e: IOException) {
            conn.close()
        } finally {
            conns.remove(conn.id)
            upstream.close()
        }
    }

    /** Copies [from] to [to] until its end, which it passes on as a half close; a failure ends the connection. */
    private fun pipe(from: InputStream, to: Socket, conn: Conn, counter: AtomicLong, total: AtomicLong) {
        val buffer = ByteArray(16 * 1024)
        try {
            val out = to.getOutputStream()
            while (true) {
                val n = from.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                counter.addAndGet(n.toLong())
                total.addAndGet(n.toLong())
            }
            to.shutdownOutput()
        } catch (e: IOException) {
            conn.close()
        }
    }

    /** The request line and headers, up to the blank line; null when the client ends first. */
    private fun readHead(input: InputStream): String? {
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) {
            val b = input.read()
            if (b < 0 || head.length > 64 * 1024) return null
            head.append(b.toChar())
        }
        return head.removeSuffix("\r\n\r\n").toString()
    }

    private fun reply(client: Socket, status: String) {
        runCatching { client.getOutputStream().write("HTTP/1.1 $status\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray()) }
    }
}
