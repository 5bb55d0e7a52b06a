/*
 * Stands in for the native proxy core, `libnautilus_jni`, that the app reaches through
 * io.nautilus.android.client.ffi.NautilusFfi and that cannot be had here. ShadowNautilusFfi hands
 * it the native calls.
 */
package stubs

import io.nautilus.android.client.ffi.NautilusFfi
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

/**
 * A plain core that keeps its state from what it is given. `start` reads the config YAML
 * (proxies, proxy groups with their selected member, rules, rule providers) and later calls
 * answer from it; `stop` ends it. Replies are `{code, data}` envelopes, 0 meaning success, or
 * `{code: 1, message}`.
 *
 * Delay tests, group delay tests and updates are accepted at once and report later through the
 * event callback as `invoke_result` events; a delay test times a TCP connect to the node's server
 * and port. Its own actions also go out as `log` events. No traffic passes through it: its only
 * sockets are the delay probes, which are its connections while they are open.
 */
class CoreStub {
    private class Node(val name: String, val type: String, val server: String?, val port: Int?)
    private class Group(val name: String, val type: String, val members: List<String>, var now: String?)
    private class RuleProvider(val behavior: String, val vehicleType: String, val ruleCount: Int, var updatedAt: String)
    private class Probe(val node: Node, val socket: Socket, val startMs: Long)

    /** What a config gives; built whole before it replaces the running one. */
    private class Loaded(
        val nodes: Map<String, Node>,
        val groups: Map<String, Group>,
        val rules: List<JsonObject>,
        val ruleProviders: Map<String, RuleProvider>,
        val geoTargets: Set<String>,
    )

    @Volatile
    private var events: NautilusFfi.EventCallback? = null
    private var homeDir: String? = null
    private var loaded: Loaded? = null
    private val delays = ConcurrentHashMap<String, Int>()
    private val probes = ConcurrentHashMap<String, Probe>()
    private val probeSeq = AtomicLong()

    fun setEventCallback(callback: NautilusFfi.EventCallback?) {
        events = callback
    }

    @Synchronized
    fun init(envelope: ByteArray): ByteArray {
        homeDir = parse(envelope)["home-dir"]?.jsonPrimitive?.contentOrNull ?: return failure("home-dir missing")
        return success()
    }

    fun version(): ByteArray = success(buildJsonObject { put("version", "0.0.0-stand-in") })

    @Synchronized
    fun start(config: ByteArray, overrides: ByteArray): ByteArray {
        if (loaded != null) return failure("core already running")
        return load(config, overrides)
    }

    /** Swaps the config in; a config that does not load leaves the old one running. */
    @Synchronized
    fun reload(config: ByteArray, overrides: ByteArray): ByteArray = load(config, overrides)

    @Synchronized
    fun stop(): ByteArray {
        if (loaded != null) log("info", "core stopped")
        loaded = null
        delays.clear()
        closeProbes()
        return success()
    }

    @Synchronized
    fun invoke(envelope: ByteArray): ByteArray {
        val request = parse(envelope)
        val id = request["id"]?.jsonPrimitive?.content.orEmpty()
        val method = request["method"]?.jsonPrimitive?.content.orEmpty()
        val data = request["data"] as? JsonObject ?: JsonObject(emptyMap())
        if (method == "validate_config") return validate(data)
        val core = loaded ?: return failure("core not running")
        return when (method) {
            "get_traffic", "get_total_traffic" -> success(buildJsonObject { put("up", 0); put("down", 0) })
            "get_connections" -> success(connections())
            "get_rules" -> success(buildJsonObject { put("rules", JsonArray(core.rules)) })
            "get_proxies" -> success(proxies(core))
            "get_rule_providers" -> success(ruleProviders(core))
            "select_proxy" -> select(core, data)
            "close_connections" -> success().also { closeProbes() }
            "notify_network_changed" -> success().also { log("info", "network changed") }
            "test_delay" -> testDelay(core, id, data)
            "test_group_delay" -> testGroupDelay(core, id, data)
            "update_rule_provider" -> updateRuleProvider(core, id, data)
            "update_geo" -> updateGeo(core, id, data)
            else -> failure("unknown method $method")
        }
    }

    /** Checks a config the way a start would, without running it. */
    private fun validate(data: JsonObject): ByteArray = try {
        parseConfig(data["config"]?.jsonPrimitive?.content.orEmpty(), JsonObject(emptyMap()))
        success()
    } catch (e: Exception) {
        failure("config rejected: ${e.message}")
    }

    private fun load(config: ByteArray, overrides: ByteArray): ByteArray {
        if (homeDir == null) return failure("core not initialised")
        val next = try {
            parseConfig(config.decodeToString(), if (overrides.isEmpty()) JsonObject(emptyMap()) else parse(overrides))
        } catch (e: Exception) {
            return failure("config rejected: ${e.message}")
        }
        loaded = next
        delays.clear()
        log("info", "core running: ${next.nodes.size - BUILT_IN.size} proxies, ${next.groups.size} groups, ${next.rules.size} rules")
        return success()
    }

    private fun parseConfig(text: String, overrides: JsonObject): Loaded {
        val root = Yaml(SafeConstructor(LoaderOptions())).load<Any?>(text) as? Map<*, *> ?: error("not a YAML mapping")
        val nodes = LinkedHashMap<String, Node>()
        BUILT_IN.forEach { (name, type) -> nodes[name] = Node(name, type, null, null) }
        for (p in maps(root["proxies"])) {
            val name = p["name"]?.toString() ?: error("a proxy has no name")
            nodes[name] = Node(name, p["type"].toString(), p["server"]?.toString(), p["port"]?.toString()?.toInt())
        }
        val groups = LinkedHashMap<String, Group>()
        for (g in maps(root["proxy-groups"])) {
            val name = g["name"]?.toString() ?: error("a proxy group has no name")
            val type = GROUP_TYPES[g["type"]] ?: error("group $name has unknown type ${g["type"]}")
            val members = (g["proxies"] as? List<*>).orEmpty().map { it.toString() }
            groups[name] = Group(name, type, members, members.firstOrNull())
        }
        val targets = nodes.keys + groups.keys
        for (g in groups.values) {
            g.members.firstOrNull { it !in targets }?.let { error("group ${g.name} names unknown proxy $it") }
        }
        val ruleProviders = LinkedHashMap<String, RuleProvider>()
        for ((name, value) in (root["rule-providers"] as? Map<*, *>).orEmpty()) {
            val p = value as? Map<*, *> ?: error("rule provider $name is not a mapping")
            val vehicle = p["type"]?.toString().orEmpty()
            ruleProviders[name.toString()] = RuleProvider(
                p["behavior"]?.toString().orEmpty(),
                vehicle.replaceFirstChar { it.uppercase() },
                (p["payload"] as? List<*>)?.size ?: 0,
                Instant.now().toString(),
            )
        }
        val rules = overrides["rules-prepend"]?.jsonArray.orEmpty().map { it.jsonObject }.toMutableList()
        for (line in (root["rules"] as? List<*>).orEmpty()) {
            val parts = line.toString().split(',').map { it.trim() }
            // MATCH has no payload: "MATCH,DIRECT".
            val (payload, proxy) = if (parts[0] == "MATCH") "" to parts.getOrNull(1) else parts.getOrNull(1) to parts.getOrNull(2)
            if (proxy !in targets) error("rule $line names unknown proxy $proxy")
            if (parts[0] == "RULE-SET" && payload !in ruleProviders) error("rule $line names unknown rule provider $payload")
            rules += buildJsonObject { put("type", parts[0]); put("payload", payload); put("proxy", proxy) }
        }
        val geoTargets = (root["geox-url"] as? Map<*, *>)?.keys?.map { it.toString() }?.toSet() ?: setOf("geoip", "geosite", "mmdb")
        return Loaded(nodes, groups, rules, ruleProviders, geoTargets)
    }

    private fun proxies(core: Loaded) = buildJsonObject {
        putJsonArray("proxies") {
            for (n in core.nodes.values) {
                addJsonObject {
                    put("name", n.name)
                    put("type", n.type)
                    delays[n.name]?.let { put("delay-ms", it) }
                }
            }
            for (g in core.groups.values) {
                addJsonObject {
                    put("name", g.name)
                    put("type", g.type)
                    put("now", g.now)
                    putJsonArray("all") { g.members.forEach { add(it) } }
                }
            }
        }
    }

    private fun ruleProviders(core: Loaded) = buildJsonObject {
        putJsonObject("providers") {
            for ((name, p) in core.ruleProviders) {
                putJsonObject(name) {
                    put("behavior", p.behavior)
                    put("ruleCount", p.ruleCount)
                    put("updatedAt", p.updatedAt)
                    put("vehicleType", p.vehicleType)
                }
            }
        }
    }

    private fun connections() = buildJsonObject {
        putJsonArray("connections") {
            for ((id, p) in probes) {
                addJsonObject {
                    put("id", id)
                    put("network", "tcp")
                    put("host", p.node.server)
                    putJsonArray("chain") { add(p.node.name) }
                    put("up", 0)
                    put("down", 0)
                    put("start-ms", p.startMs)
                    put("dest-ip", p.node.server)
                    put("dest-port", p.node.port)
                }
            }
        }
    }

    /** A null name picks the group's first automatic member. */
    private fun select(core: Loaded, data: JsonObject): ByteArray {
        val groupName = data["group"]?.jsonPrimitive?.content
        val group = core.groups[groupName]?.takeIf { it.type == "Selector" } ?: return failure("no select group $groupName")
        val name = data["name"]?.jsonPrimitive?.contentOrNull
            ?: group.members.firstOrNull { core.groups[it]?.type in AUTO_TYPES }
            ?: return failure("group $groupName has no automatic member")
        if (name !in group.members) return failure("$name is not in group $groupName")
        group.now = name
        log("info", "group $groupName now uses $name")
        return success()
    }

    private fun testDelay(core: Loaded, id: String, data: JsonObject): ByteArray {
        val name = data["name"]?.jsonPrimitive?.content
        val node = core.nodes[name]?.takeIf { it.port != null } ?: return failure("no node $name with a server to test")
        val timeoutMs = data["timeout-ms"]?.jsonPrimitive?.intOrNull ?: 5_000
        thread(isDaemon = true, name = "core-stub-delay") {
            val delay = probe(node, timeoutMs)
            if (delay != null) result(id, buildJsonObject { put("delay-ms", delay) })
            else failed(id, "${node.server}:${node.port} did not answer")
        }
        return success()
    }

    /** Probes the group's nodes at once; an automatic group then moves to its pick. */
    private fun testGroupDelay(core: Loaded, id: String, data: JsonObject): ByteArray {
        val groupName = data["group"]?.jsonPrimitive?.content
        val group = core.groups[groupName] ?: return failure("no group $groupName")
        val timeoutMs = data["timeout-ms"]?.jsonPrimitive?.intOrNull ?: 5_000
        val nodes = group.members.mapNotNull { core.nodes[it] }.filter { it.port != null }
        thread(isDaemon = true, name = "core-stub-group-delay") {
            val measured = ConcurrentHashMap<String, Int>()
            nodes.map { node -> thread { probe(node, timeoutMs)?.let { measured[node.name] = it } } }.forEach { it.join() }
            val pick = when (group.type) {
                "URLTest" -> measured.minByOrNull { it.value }?.key
                "Fallback" -> group.members.firstOrNull { measured.containsKey(it) }
                else -> null
            }
            synchronized(this) { if (pick != null) group.now = pick }
            result(id, buildJsonObject { putJsonObject("delays") { measured.forEach { (name, ms) -> put(name, ms) } } })
        }
        return success()
    }

    private fun updateRuleProvider(core: Loaded, id: String, data: JsonObject): ByteArray {
        val name = data["name"]?.jsonPrimitive?.content
        val provider = core.ruleProviders[name] ?: return failure("no rule provider $name")
        provider.updatedAt = Instant.now().toString()
        thread(isDaemon = true) { result(id, JsonObject(emptyMap())) }
        return success()
    }

    private fun updateGeo(core: Loaded, id: String, data: JsonObject): ByteArray {
        val target = data["target"]?.jsonPrimitive?.contentOrNull
        if (target != null && target !in core.geoTargets) return failure("no geo target $target")
        thread(isDaemon = true) { result(id, JsonObject(emptyMap())) }
        return success()
    }

    /** Connect time in whole ms, rounded up so a reached node never reads 0; null when it fails. */
    private fun probe(node: Node, timeoutMs: Int): Int? {
        val id = "probe-${probeSeq.incrementAndGet()}"
        val socket = Socket()
        probes[id] = Probe(node, socket, System.currentTimeMillis())
        return try {
            val started = System.nanoTime()
            socket.connect(InetSocketAddress(node.server, node.port!!), timeoutMs)
            val ms = ((System.nanoTime() - started + 999_999) / 1_000_000).toInt()
            ms.also { delays[node.name] = it }
        } catch (e: IOException) {
            delays.remove(node.name)
            null
        } finally {
            probes.remove(id)
            socket.close()
        }
    }

    private fun closeProbes() {
        probes.values.forEach { it.socket.close() }
    }

    private fun result(id: String, data: JsonObject) = emit(buildJsonObject {
        put("type", "invoke_result")
        put("id", id)
        put("code", 0)
        put("data", data)
    })

    private fun failed(id: String, message: String) = emit(buildJsonObject {
        put("type", "invoke_result")
        put("id", id)
        put("code", 1)
        put("message", message)
    })

    private fun log(level: String, message: String) = emit(buildJsonObject {
        put("type", "log")
        put("level", level)
        put("message", message)
        put("timestamp-ms", System.currentTimeMillis())
    })

    private fun emit(event: JsonObject) {
        events?.onEvent(event.toString().encodeToByteArray())
    }

    private fun success(data: JsonObject = JsonObject(emptyMap())) =
        buildJsonObject { put("code", 0); put("data", data) }.toString().encodeToByteArray()

    private fun failure(message: String) =
        buildJsonObject { put("code", 1); put("message", message) }.toString().encodeToByteArray()

    private fun parse(bytes: ByteArray) = Json.parseToJsonElement(bytes.decodeToString()).jsonObject

    private fun maps(value: Any?): List<Map<*, *>> = (value as? List<*>).orEmpty().map { it as? Map<*, *> ?: error("$it is not a mapping") }

    private companion object {
        val BUILT_IN = mapOf("DIRECT" to "Direct", "REJECT" to "Reject")
        val GROUP_TYPES = mapOf(
            "select" to "Selector",
            "url-test" to "URLTest",
            "fallback" to "Fallback",
            "load-balance" to "LoadBalance",
            "relay" to "Relay",
        )
        val AUTO_TYPES = setOf("URLTest", "Fallback", "LoadBalance")
    }
}
