/*
 * Stands in for the native proxy core, `libnautilus_jni`, that the app reaches through
 * io.nautilus.android.client.ffi.NautilusFfi and that cannot be had here. ShadowNautilusFfi hands
 * it the native calls. Its HTTP proxy on the config's `mixed-port` is CoreStubProxy.kt.
 */
package stubs

import io.nautilus.android.client.ffi.NautilusFfi
import java.io.File
import java.io.FileDescriptor
import java.io.IOException
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketImpl
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import javax.net.SocketFactory
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

/**
 * A plain core that keeps its state from what it is given. `start` reads the config YAML
 * (proxies, proxy groups with their selected member, rules, rule providers, geo file URLs, the
 * mixed port) and the start overrides (mode, IPv6, MTU, rules to prepend); later calls answer from
 * them; `stop` ends it. Replies are `{code, data}` envelopes, 0 meaning success, or
 * `{code: 1, message}`.
 *
 * Delay tests, group delay tests and updates are accepted at once and report later through the
 * event callback as `invoke_result` events; a delay test times a TCP connect to the node's server
 * and port. An update fetches the URL the config names and writes the file under the home dir
 * (rule providers at their `path`, geo files under their usual names). Its own actions also go out
 * as `log` events. Each socket it opens is handed to the app's protect callback first, and each
 * proxied connection's owner is asked of the app's package name resolver, as a core on a device does.
 *
 * It speaks no proxy protocol: a connection whose rules pick a node is carried straight to its
 * destination, its chain still naming the node.
 */
class CoreStub {
    private class Node(val name: String, val type: String, val server: String?, val port: Int?)
    private class Group(val name: String, val type: String, val members: List<String>) {
        @Volatile var now: String? = members.firstOrNull()
    }

    /** A rule provider; [file] is where an `http` or `file` provider keeps its list under the home dir. */
    private class RuleProvider(val behavior: String, val vehicleType: String, val url: String?, val file: File?, val format: String) {
        @Volatile var entries: List<String> = emptyList()
        @Volatile var updatedAt: String = ""
    }

    private class Rule(val type: String, val payload: String, val proxy: String, val noResolve: Boolean)

    /** What a config and its overrides give; built whole before it replaces the running one. */
    private class Loaded(
        val nodes: Map<String, Node>,
        val groups: Map<String, Group>,
        val rules: List<Rule>,
        val ruleProviders: Map<String, RuleProvider>,
        val geoUrls: Map<String, String>,
        val mixedPort: Int?,
        val mode: String,
        val ipv6: Boolean,
        val mtu: Int,
    )

    /** Where a connection goes: the rule that matched (the mode's name outside rule mode) and the chain, node first. */
    class Route(val rule: String, val payload: String, val chain: List<String>)

    @Volatile
    private var events: NautilusFfi.EventCallback? = null
    @Volatile
    private var protector: NautilusFfi.SocketProtectCallback? = null
    @Volatile
    private var resolver: NautilusFfi.PackageNameResolverCallback? = null
    private var homeDir: File? = null
    @Volatile
    private var loaded: Loaded? = null
    private val delays = ConcurrentHashMap<String, Int>()
    private val probes = ConcurrentHashMap<Long, Socket>()
    private val probeSeq = AtomicLong()
    private val proxy = CoreStubProxy(this)

    /** Fetches for updates; its sockets are protected like every other socket the core opens. */
    private val http = OkHttpClient.Builder()
        .socketFactory(ProtectedSockets())
        .callTimeout(20, TimeUnit.SECONDS)
        .build()

    fun setEventCallback(callback: NautilusFfi.EventCallback?) {
        events = callback
    }

    fun setSocketProtectCallback(callback: NautilusFfi.SocketProtectCallback?) {
        protector = callback
    }

    fun setPackageNameResolver(callback: NautilusFfi.PackageNameResolverCallback?) {
        resolver = callback
    }

    @Synchronized
    fun init(envelope: ByteArray): ByteArray {
        val dir = parse(envelope)["home-dir"]?.jsonPrimitive?.contentOrNull ?: return failure("home-dir missing")
        homeDir = File(dir)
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
    fun reload(config: ByteArray, overrides: ByteArray): ByteArray {
        if (loaded == null) return failure("core not running")
        return load(config, overrides)
    }

    @Synchronized
    fun stop(): ByteArray {
        if (loaded != null) log("info", "core stopped")
        loaded = null
        delays.clear()
        proxy.stop()
        probes.values.forEach { it.close() }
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
            "get_traffic" -> success(proxy.traffic())
            "get_total_traffic" -> success(proxy.totalTraffic())
            "get_connections" -> success(proxy.connections())
            "get_rules" -> success(buildJsonObject { put("rules", rulesJson(core)) })
            "get_proxies" -> success(proxies(core))
            "get_rule_providers" -> success(ruleProviders(core))
            "select_proxy" -> select(core, data)
            "close_connections" -> success().also { proxy.closeAll() }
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
        log(
            "info",
            "core running: ${next.nodes.size - BUILT_IN.size} proxies, ${next.groups.size} groups, ${next.rules.size} rules; " +
                "mode ${next.mode}, IPv6 ${if (next.ipv6) "on" else "off"}, MTU ${next.mtu}",
        )
        try {
            proxy.listen(next.mixedPort)
        } catch (e: IOException) {
            // A port another program holds: the core runs on without its proxy, as a core logs it and goes on.
            log("error", "mixed port ${next.mixedPort} not opened: ${e.message}")
        }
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
            groups[name] = Group(name, type, (g["proxies"] as? List<*>).orEmpty().map { it.toString() })
        }
        val targets = nodes.keys + groups.keys
        for (g in groups.values) {
            g.members.firstOrNull { it !in targets }?.let { error("group ${g.name} names unknown proxy $it") }
        }
        val ruleProviders = LinkedHashMap<String, RuleProvider>()
        for ((name, value) in (root["rule-providers"] as? Map<*, *>).orEmpty()) {
            ruleProviders[name.toString()] = ruleProvider(name.toString(), value as? Map<*, *> ?: error("rule provider $name is not a mapping"))
        }
        val rules = overrides["rules-prepend"]?.jsonArray.orEmpty().map { it.jsonObject }.map { r ->
            fun field(key: String) = r[key]?.jsonPrimitive?.content.orEmpty()
            Rule(field("type"), field("payload"), field("proxy"), noResolve = false)
        }.toMutableList()
        for (line in (root["rules"] as? List<*>).orEmpty()) {
            val parts = line.toString().split(',').map { it.trim() }
            // MATCH has no payload: "MATCH,DIRECT"; IP rules may end in "no-resolve".
            val (payload, proxy) = if (parts[0] == "MATCH") "" to parts.getOrNull(1) else parts.getOrNull(1).orEmpty() to parts.getOrNull(2)
            if (proxy == null || proxy !in targets) error("rule $line names unknown proxy $proxy")
            if (parts[0] == "RULE-SET" && payload !in ruleProviders) error("rule $line names unknown rule provider $payload")
            rules += Rule(parts[0], payload, proxy, noResolve = parts.getOrNull(3) == "no-resolve")
        }
        val geoUrls = (root["geox-url"] as? Map<*, *>).orEmpty().entries.associate { (k, v) -> k.toString() to v.toString() }
        val mode = overrides["mode"]?.jsonPrimitive?.contentOrNull ?: root["mode"]?.toString() ?: "rule"
        if (mode !in MODES) error("unknown mode $mode")
        return Loaded(
            nodes, groups, rules, ruleProviders, geoUrls,
            mixedPort = root["mixed-port"]?.toString()?.toInt(),
            mode = mode,
            ipv6 = overrides["ipv6"]?.jsonPrimitive?.booleanOrNull ?: root["ipv6"] as? Boolean ?: true,
            mtu = overrides["mtu"]?.jsonPrimitive?.intOrNull ?: 1500,
        )
    }

    /** An `inline` provider holds its payload; a `file` or `http` one reads its file when there is one. */
    private fun ruleProvider(name: String, p: Map<*, *>): RuleProvider {
        val vehicle = p["type"]?.toString().orEmpty()
        val format = p["format"]?.toString() ?: "yaml"
        val path = p["path"]?.toString() ?: "ruleset/$name.${if (format == "text") "txt" else "yaml"}"
        val provider = RuleProvider(
            p["behavior"]?.toString().orEmpty(),
            vehicle.replaceFirstChar { it.uppercase() },
            p["url"]?.toString(),
            if (vehicle == "inline") null else File(homeDir, path.removePrefix("./")),
            format,
        )
        if (vehicle == "http" && provider.url == null) error("rule provider $name has no url")
        if (vehicle == "inline") {
            provider.entries = (p["payload"] as? List<*>).orEmpty().map { it.toString() }
            provider.updatedAt = Instant.now().toString()
        } else {
            provider.file?.takeIf { it.isFile }?.let { file ->
                provider.entries = entriesOf(file.readText(), format)
                provider.updatedAt = Instant.ofEpochMilli(file.lastModified()).toString()
            }
        }
        return provider
    }

    /** A rule list's entries: a YAML `payload` list, or one a line for the `text` format. */
    private fun entriesOf(text: String, format: String): List<String> =
        if (format == "text") {
            text.lines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        } else {
            val doc = Yaml(SafeConstructor(LoaderOptions())).load<Any?>(text) as? Map<*, *> ?: error("not a rule list")
            (doc["payload"] as? List<*>).orEmpty().map { it.toString() }
        }

    private fun rulesJson(core: Loaded) = JsonArray(core.rules.map { r ->
        buildJsonObject { put("type", r.type); put("payload", r.payload); put("proxy", r.proxy) }
    })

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
                    put("ruleCount", p.entries.size)
                    put("updatedAt", p.updatedAt)
                    put("vehicleType", p.vehicleType)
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
            if (pick != null) group.now = pick
            result(id, buildJsonObject { putJsonObject("delays") { measured.forEach { (name, ms) -> put(name, ms) } } })
        }
        return success()
    }

    /** An `http` provider fetches its URL into its file; the others read their payload or file again. */
    private fun updateRuleProvider(core: Loaded, id: String, data: JsonObject): ByteArray {
        val name = data["name"]?.jsonPrimitive?.content
        val provider = core.ruleProviders[name] ?: return failure("no rule provider $name")
        thread(isDaemon = true, name = "core-stub-rule-provider") {
            try {
                val file = provider.file
                if (provider.url != null && file != null) {
                    val text = fetch(provider.url).decodeToString()
                    val entries = entriesOf(text, provider.format)
                    file.parentFile?.mkdirs()
                    file.writeText(text)
                    provider.entries = entries
                } else if (file != null) {
                    provider.entries = entriesOf(file.readText(), provider.format)
                }
                provider.updatedAt = Instant.now().toString()
                log("info", "rule provider $name updated: ${provider.entries.size} rules")
                result(id, JsonObject(emptyMap()))
            } catch (e: Exception) {
                log("error", "rule provider $name not updated: ${e.message}")
                failed(id, "rule provider $name not updated: ${e.message}")
            }
        }
        return success()
    }

    /** Fetches one geo file, or every one the config names, each to its usual name under the home dir. */
    private fun updateGeo(core: Loaded, id: String, data: JsonObject): ByteArray {
        val target = data["target"]?.jsonPrimitive?.contentOrNull
        if (target != null && target !in core.geoUrls) return failure("no geo target $target")
        val home = homeDir!!
        val targets = if (target != null) listOf(target) else core.geoUrls.keys.toList()
        thread(isDaemon = true, name = "core-stub-geo") {
            try {
                for (t in targets) {
                    val file = File(home, GEO_FILES[t] ?: "$t.dat")
                    val temp = File(home, "${file.name}.download")
                    temp.writeBytes(fetch(core.geoUrls.getValue(t)))
                    if (!temp.renameTo(file)) throw IOException("cannot write ${file.name}")
                    log("info", "geo $t updated: ${file.length()} bytes")
                }
                result(id, JsonObject(emptyMap()))
            } catch (e: Exception) {
                log("error", "geo update failed: ${e.message}")
                failed(id, "geo update failed: ${e.message}")
            }
        }
        return success()
    }

    private fun fetch(url: String): ByteArray =
        http.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} from $url")
            response.body!!.bytes()
        }

    /** Connect time in whole ms, rounded up so a reached node never reads 0; null when it fails. */
    private fun probe(node: Node, timeoutMs: Int): Int? {
        val id = probeSeq.incrementAndGet()
        val socket = Socket()
        probes[id] = socket
        return try {
            protect(socket)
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

    /**
     * Hands [socket]'s descriptor to the app's protect callback before it connects, so its traffic
     * leaves outside the VPN; a socket the app will not protect is not used.
     */
    internal fun protect(socket: Socket) {
        val callback = protector ?: return
        val impl = Socket::class.java.getDeclaredMethod("getImpl").apply { isAccessible = true }.invoke(socket)
        val fd = SocketImpl::class.java.getDeclaredMethod("getFileDescriptor").apply { isAccessible = true }.invoke(impl) as FileDescriptor
        val fdInt = FileDescriptor::class.java.getDeclaredField("fd").apply { isAccessible = true }.getInt(fd)
        if (!callback.protect(fdInt)) throw IOException("socket $fdInt not protected")
    }

    /**
     * The package that owns the connection [client] made to the core, as the app's resolver names
     * it (the kernel's owner of that socket pair); the core does not know the uid, so it passes -1.
     */
    internal fun owner(client: Socket): String =
        resolver?.resolve(0, address(client.inetAddress, client.port), address(client.localAddress, client.localPort), -1).orEmpty()

    /** The addresses [host] may be reached at, IPv4 only while IPv6 is off; empty when it does not resolve. */
    internal fun addresses(host: String): List<InetAddress> {
        val all = runCatching { InetAddress.getAllByName(host).toList() }.getOrDefault(emptyList())
        return if (loaded?.ipv6 == false) all.filterIsInstance<Inet4Address>() else all
    }

    /** Picks the route of a connection to [host] as the mode and rules say; null once the core is stopped. */
    internal fun route(host: String): Route? {
        val core = loaded ?: return null
        when (core.mode) {
            "direct" -> return Route("DIRECT", "", listOf("DIRECT"))
            "global" -> {
                // GLOBAL follows the select group the app picks its node in.
                val select = core.groups.values.firstOrNull { it.type == "Selector" }?.name ?: "DIRECT"
                return Route("GLOBAL", "", chain(core, select))
            }
        }
        val ip by lazy { if (isIpLiteral(host)) InetAddress.getByName(host) else addresses(host).firstOrNull() }
        for (rule in core.rules) {
            val hostIp = { if (isIpLiteral(host) || !rule.noResolve) ip else null }
            val matched = when (rule.type) {
                "RULE-SET" -> core.ruleProviders[rule.payload]?.let { p -> p.entries.any { entryMatches(p.behavior, it, host, hostIp) } } == true
                "MATCH" -> true
                else -> matches(rule.type, rule.payload, host, hostIp)
            }
            if (matched) return Route(rule.type, rule.payload, chain(core, rule.proxy))
        }
        return Route("", "", listOf("DIRECT"))
    }

    /** One rule list entry: a domain (`+.` for it and its subdomains), a CIDR, or a classical `TYPE,payload`. */
    private fun entryMatches(behavior: String, entry: String, host: String, ip: () -> InetAddress?): Boolean = when (behavior) {
        "domain" -> when {
            entry.startsWith("+.") -> matches("DOMAIN-SUFFIX", entry.removePrefix("+."), host, ip)
            entry.startsWith(".") -> host.endsWith(entry)
            else -> host.equals(entry, ignoreCase = true)
        }
        "ipcidr" -> matches("IP-CIDR", entry, host, ip)
        else -> entry.split(',').map { it.trim() }.let { parts -> parts.size >= 2 && matches(parts[0], parts[1], host, ip) }
    }

    /** The rule kinds a connection's host or address decides; others (GEOIP, PROCESS-NAME...) never match here. */
    private fun matches(type: String, payload: String, host: String, ip: () -> InetAddress?): Boolean = when (type) {
        "DOMAIN" -> host.equals(payload, ignoreCase = true)
        "DOMAIN-SUFFIX" -> host.equals(payload, ignoreCase = true) || host.lowercase().endsWith(".${payload.lowercase()}")
        "DOMAIN-KEYWORD" -> host.contains(payload, ignoreCase = true)
        "IP-CIDR", "IP-CIDR6" -> ip()?.let { inCidr(it, payload) } == true
        else -> false
    }

    /** Follows `now` from [target] through groups; the chain lists the node first, as a core reports it. */
    private fun chain(core: Loaded, target: String): List<String> {
        val path = mutableListOf(target)
        repeat(core.groups.size) {
            val next = core.groups[path.last()]?.now ?: return path.reversed()
            path += next
        }
        return path.reversed()
    }

    private fun inCidr(ip: InetAddress, cidr: String): Boolean {
        val net = runCatching { InetAddress.getByName(cidr.substringBefore('/')) }.getOrNull() ?: return false
        val a = ip.address
        val b = net.address
        if (a.size != b.size) return false
        val bits = cidr.substringAfter('/', "${a.size * 8}").toIntOrNull() ?: return false
        for (i in 0 until bits) {
            val mask = 0x80 ushr (i % 8)
            if ((a[i / 8].toInt() and mask) != (b[i / 8].toInt() and mask)) return false
        }
        return true
    }

    private fun isIpLiteral(host: String) = ':' in host || IPV4.matches(host)

    private fun address(ip: InetAddress, port: Int) = if (ip is Inet6Address) "[${ip.hostAddress}]:$port" else "${ip.hostAddress}:$port"

    /** Sockets for the core's own fetches, each protected before it connects. */
    private inner class ProtectedSockets : SocketFactory() {
        override fun createSocket(): Socket = Socket().also { protect(it) }
        override fun createSocket(host: String, port: Int): Socket = createSocket().apply { connect(InetSocketAddress(host, port)) }
        override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
            createSocket().apply { bind(InetSocketAddress(localHost, localPort)); connect(InetSocketAddress(host, port)) }
        override fun createSocket(host: InetAddress, port: Int): Socket = createSocket().apply { connect(InetSocketAddress(host, port)) }
        override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
            createSocket().apply { bind(InetSocketAddress(localAddress, localPort)); connect(InetSocketAddress(address, port)) }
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

    internal fun log(level: String, message: String) = emit(buildJsonObject {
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
        val MODES = setOf("rule", "global", "direct")
        /** Where each geo target is kept, under the names the app lists (HomeDirProviderFilesSource). */
        val GEO_FILES = mapOf("geoip" to "GeoIP.dat", "geosite" to "geosite.dat", "mmdb" to "geoip.metadb", "asn" to "ASN.mmdb")
        val IPV4 = Regex("""\d{1,3}(\.\d{1,3}){3}""")
    }
}
