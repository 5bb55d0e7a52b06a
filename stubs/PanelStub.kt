/*
 * Stand-in for the panel web service (accounts, e-mail codes, sessions, devices, plan and nodes) that
 * the app reaches under /api/v1/app/android, and for the hosted panel URL list. The real service cannot
 * be reached here. It is an OkHttp MockWebServer with a dispatcher over real in-memory state, answering
 * with the client's envelopes: `{"data": ...}` on success, and on failure
 * `{"message", "error_code", "verify_method", "device_limit", "device_count", "data": {"errors": ...}}`
 * with 401 (no or expired token), 402 (no usable plan), 403 `banned` / `DEVICE_LIMIT_REACHED`,
 * 422 (validation, `DEVICE_DELETE_VERIFY_REQUIRED`) and 429 (login attempts, code resend).
 *
 * Not in the app's tree, so chosen here: the token refresh is POST /auth/refresh with
 * `{"refresh_token": ..., device fields}` answering an enveloped AuthSession (both tokens rotate);
 * the URL list is GET /android/urls.txt, one base URL a line; GET /auth/apple/start (the browser leg)
 * signs in as [appleEmail] at once; a Google id token is one that [googleIdToken] handed out;
 * a sent e-mail code is written to the log (stdout) as a mail would be, and kept in [mailbox].
 * A device removal is confirmed with the password, or for an account made by Google or Apple (no
 * password) with a code from POST /user/devices/send-verify. Realtime push is the Pusher-protocol
 * WebSocket of PanelStubPusher.kt on this server's port ([pusher]): a plan change ([setPlan]) pushes
 * `subscription.changed`, a device removal `session.revoked`. POST /_stub/plan {email, state} is this
 * stand-in's own admin endpoint (no panel has it) that calls [setPlan], for the running process.
 * The plan: /user/subscribe answers an account's plan state (available, expired, traffic used up,
 * suspended, or no plan, with the days to the next traffic reset and a suspension's type and end),
 * and /subscribe/config answers 402 unless it is available. The config is a Clash-style YAML over
 * [nodes], each on 127.0.0.1 at its own port (open one with a ServerSocket to make the node
 * reachable, leave it closed to make it fail), in the select group `Proxy` beside `Auto`, a url-test
 * group over them, with the core's [mixedPort], [rules], two rule
 * providers over [ruleLists] (served at GET /rules/<name>.yaml) and the geo files of [geoFiles]
 * (GET /geo/<target>); /user/server/fetch gives each node's rate. A captcha token (on the e-mail
 * code and the registration, while [captchaEnabled]) passes only if the captcha stand-in [captcha]
 * issued it and it was not used before.
 *
 * Used from tests:
 *   val panel = PanelStub().apply { start() }     // a free port; start(8080) for a fixed one
 *   panel.urlListUrl                              // for the `panel_url_list` setting; panel.baseUrl
 *   panel.addAccount("a@x.test", "secret")        // admin hooks: inviteRequired, addInviteCode, ban,
 *   panel.lastCode("a@x.test")                    //   revokeSessions, expireAccessTokens, sessionCount,
 *   panel.setPlan("a@x.test", PlanState.Expired)  //   accessTtlSeconds, googleIdToken, requests(path),
 *   panel.close()                                 //   nodes (name, port, rate), setResetDay, signInElsewhere,
 *                                                 //   captcha.issue() ...
 * As a process (for the start): main(port), with the account demo@nautilus.test / demo1234.
 */
package stubs

import java.io.Closeable
import java.net.ServerSocket
import java.security.SecureRandom
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class PanelStub : Closeable {
    class Device(val uuid: String, var name: String, var os: String, var appVersion: String, val createdAt: Long) {
        var lastSeenAt = createdAt
    }

    /** An account; [password] is null for one made by a Google or Apple sign-in. */
    class Account(val email: String, var password: String?) {
        var banned = false
        val devices = LinkedHashMap<String, Device>()
        var planName: String? = "Standard"
        /** Seconds; null never expires. */
        var expiredAt: Long? = now() + 30 * 86_400L
        var quotaBytes = 100L shl 30
        var usedUp = 0L
        var usedDown = 0L
        var suspended = false
        var balance = 0
        /** The day of the month the plan's traffic is reset on; null for a plan that is never reset. */
        var resetDayOfMonth: Int? = 1
        /** A suspension's type and the time (seconds) it ends, while [suspended]. */
        var suspendType: Long? = null
        var recoveryAt: Long? = null
    }

    class Node(val name: String, var port: Int, var rate: Double)

    /** A rule provider's list: its behavior (domain, ipcidr, classical) and entries. */
    class RuleList(val behavior: String, val entries: MutableList<String>)

    /** The plan states [setPlan] puts an account in. */
    enum class PlanState { Available, Expired, TrafficDepleted, Suspended, NoPlan }

    private class Session(val email: String, val deviceUuid: String) {
        var accessToken = token()
        var refreshToken = token()
        var accessExpiredTs = 0L
        var refreshExpiredTs = 0L
    }

    private val server = MockWebServer()
    private val lock = Any()
    private val accounts = LinkedHashMap<String, Account>()
    private val sessions = ArrayList<Session>()
    private val codes = HashMap<String, Pair<String, Long>>()
    private val inviteCodes = HashSet<String>()
    private val googleTokens = HashMap<String, String>()
    private val appleStates = HashMap<String, String?>()
    private val loginFailures = HashMap<String, MutableList<Long>>()
    private val paths = ArrayList<String>()

    /** Every e-mail code sent, oldest first, as (address, code). */
    val mailbox = ArrayList<Pair<String, String>>()
    var emailVerify = true
    var inviteRequired = false
    var captchaEnabled = false
    /** The captcha service whose tokens the panel verifies. */
    val captcha = TurnstileStub()
    var deviceLimit = 3
    var accessTtlSeconds = 7_200L
    var refreshTtlSeconds = 30 * 86_400L
    var codeCooldownSeconds = 60
    var loginMaxAttempts = 5
    var appleEmail = "apple-user@nautilus.test"
    /** Paths whose requests are dropped at once, as when the panel cannot be reached for them. */
    val unreachable: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    /** Base URLs listed before this server's own in the URL list (e.g. a dead one). */
    val extraListUrls = ArrayList<String>()
    val nodes = mutableListOf(Node("Tokyo 01", 20_001, 1.0), Node("Frankfurt 02", 20_002, 1.5), Node("Oregon 03", 20_003, 0.5))
    /** The core's HTTP proxy port in the config: a port free on this machine, so runs side by side do not meet. */
    var mixedPort = ServerSocket(0).use { it.localPort }
    /** The config's rules, in order; the select group of [nodes] is `Proxy`, its automatic member `Auto`. */
    val rules = mutableListOf(
        "RULE-SET,ads,REJECT",
        "RULE-SET,private,DIRECT",
        "DOMAIN-SUFFIX,local,DIRECT",
        "IP-CIDR,127.0.0.0/8,DIRECT,no-resolve",
        "MATCH,Proxy",
    )
    val ruleLists = linkedMapOf(
        "ads" to RuleList("domain", mutableListOf("+.ads.example", "tracker.example")),
        "private" to RuleList("ipcidr", mutableListOf("10.0.0.0/8", "172.16.0.0/12", "192.168.0.0/16")),
    )
    /** The geo files by target, as the config's `geox-url` names them; stand-in bytes, not real databases. */
    val geoFiles = linkedMapOf(
        "geoip" to "stand-in GeoIP data\n".toByteArray(),
        "geosite" to "stand-in geosite data\n".toByteArray(),
        "mmdb" to "stand-in IP database\n".toByteArray(),
        "asn" to "stand-in ASN database\n".toByteArray(),
    )
    val legalTexts = mutableMapOf(
        "terms" to "# Terms of Service\n\nUse the service lawfully. The stand-in panel keeps no data.",
        "privacy" to "# Privacy Policy\n\nThe stand-in panel keeps accounts in memory only.",
    )

    /** The update manifest and file, with their own admin hooks (PanelStubUpdate.kt). */
    val update = PanelStubUpdate { baseUrl }
    /** The realtime push WebSocket, with its own admin hooks (PanelStubPusher.kt). */
    val pusher = PanelStubPusher()
    /** Read at the start: the server's getters wait on its lock, which a shutdown holds until the requests in hand (naming it) end. */
    lateinit var baseUrl: String
        private set
    val urlListUrl: String get() = "$baseUrl/android/urls.txt"

    fun start(port: Int = 0) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(lock) { route(request) }
        }
        server.start(port)
        baseUrl = server.url("/").toString().trimEnd('/')
    }

    override fun close() = server.shutdown()

    fun addAccount(email: String, password: String?): Account = synchronized(lock) {
        Account(email, password).also { accounts[email] = it }
    }

    fun account(email: String): Account? = synchronized(lock) { accounts[email] }

    fun addInviteCode(code: String) = synchronized(lock) { inviteCodes += code }

    /** The last code sent to [email]. */
    fun lastCode(email: String): String? = synchronized(lock) { mailbox.lastOrNull { it.first == email }?.second }

    fun ban(email: String) = synchronized(lock) { accounts.getValue(email).banned = true }

    /** Ends every session of [email], as a sign-out elsewhere or an expiry would. */
    fun revokeSessions(email: String) = synchronized(lock) { sessions.removeAll { it.email == email } }

    /** Drops the access tokens of [email] early; the refresh tokens still work. */
    fun expireAccessTokens(email: String) = synchronized(lock) { sessions.filter { it.email == email }.forEach { it.accessExpiredTs = 0 } }

    /**
     * Puts the plan of [email] in [state], as a renewal, an expiry, used-up traffic or a suspension
     * would; a suspension has [suspendType] and ends at [recoveryAt] (seconds; null when not known).
     */
    fun setPlan(email: String, state: PlanState, suspendType: Long = 1, recoveryAt: Long? = null) = synchronized(lock) {
        val account = accounts.getValue(email)
        account.planName = if (state == PlanState.NoPlan) null else "Standard"
        account.expiredAt = now() + if (state == PlanState.Expired) -86_400L else 30 * 86_400L
        account.usedUp = 0
        account.usedDown = if (state == PlanState.TrafficDepleted) account.quotaBytes else 0
        account.suspended = state == PlanState.Suspended
        account.suspendType = suspendType.takeIf { account.suspended }
        account.recoveryAt = recoveryAt.takeIf { account.suspended }
        pusher.subscriptionChanged(email, "plan_changed")
    }

    /** Moves the traffic reset of the plan of [email] to [dayOfMonth] (null: never reset). */
    fun setResetDay(email: String, dayOfMonth: Int?) = synchronized(lock) {
        accounts.getValue(email).resetDayOfMonth = dayOfMonth
        pusher.subscriptionChanged(email, "plan_changed")
    }

    /** Signs [email] in on another device named [deviceName], as that device would; its uuid, or null at the device limit. */
    fun signInElsewhere(email: String, deviceName: String): String? = synchronized(lock) {
        val uuid = "device-${token()}"
        issue(accounts.getValue(email), buildJsonObject { put("device_uuid", uuid); put("device_name", deviceName) })?.let { uuid }
    }

    /** Removes the device [deviceUuid] of [email], as its owner would from another device. */
    fun removeDevice(email: String, deviceUuid: String) = synchronized(lock) {
        val account = accounts.getValue(email)
        account.devices -= deviceUuid
        sessions.removeAll { it.email == email && it.deviceUuid == deviceUuid }
        pusher.sessionRevoked(email, deviceUuid)
    }

    fun sessionCount(email: String): Int = synchronized(lock) { sessions.count { it.email == email } }

    /** An id token that /auth/google accepts for [email], as Google would issue one. */
    fun googleIdToken(email: String): String = synchronized(lock) { "google-${token()}".also { googleTokens[it] = email } }

    /** How many requests reached [path] (below /api/v1/app/android unless it starts there). */
    fun requests(path: String): Int = synchronized(lock) { paths.count { it == path } }

    /** Every path requested so far, in order. */
    fun requestLog(): List<String> = synchronized(lock) { paths.toList() }

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return status(400, "bad request")
        val path = url.encodedPath.removePrefix(PREFIX)
        paths += path
        if (path in unreachable) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
        val body = runCatching { Json.parseToJsonElement(request.body.readUtf8()) as JsonObject }.getOrNull() ?: JsonObject(emptyMap())
        fun field(name: String) = (body[name] as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
        update.serve(request)?.let { return it }
        pusher.serve(request)?.let { return it }
        if (url.encodedPath == "/android/urls.txt") {
            return MockResponse().setHeader("Content-Type", "text/plain").setBody((extraListUrls + baseUrl).joinToString("\n"))
        }
        if (request.method == "GET" && url.encodedPath.startsWith("/rules/")) {
            val list = ruleLists[url.encodedPath.removePrefix("/rules/").removeSuffix(".yaml")] ?: return status(404, "Not found.")
            return MockResponse().setHeader("Content-Type", "text/yaml")
                .setBody("payload:\n" + list.entries.joinToString("") { "  - ${quoted(it)}\n" })
        }
        if (request.method == "GET" && url.encodedPath.startsWith("/geo/")) {
            val data = geoFiles[url.encodedPath.removePrefix("/geo/")] ?: return status(404, "Not found.")
            return MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(Buffer().write(data))
        }
        if (request.method == "GET" && path.startsWith("/comm/") && path != "/comm/config") {
            return legal(path.removePrefix("/comm/"), url.queryParameter("lang"))
        }
        return when ("${request.method} $path") {
            "GET /comm/config" -> ok(commConfig())
            "POST /_stub/plan" -> runCatching { setPlan(field("email").orEmpty(), PlanState.valueOf(field("state").orEmpty())) }
                .fold({ ok(JsonPrimitive(true)) }, { status(422, "Unknown account or plan state.") })
            "GET /auth/checkEmail" -> ok(JsonPrimitive(url.queryParameter("email").orEmpty() in accounts))
            "POST /auth/sendEmailVerify" -> sendCode(field("email"), field("captcha_data"))
            "POST /auth/login" -> login(field("email"), field("password"), body)
            "POST /auth/register" -> register(body, ::field)
            "POST /auth/forget" -> {
                val email = field("email").orEmpty()
                val account = accounts[email] ?: return fieldError("email", "No account uses this e-mail.")
                if (!takeCode(email, field("email_code"))) return fieldError("email_code", "The e-mail code is wrong or expired.")
                account.password = field("password") ?: return fieldError("password", "The password is required.")
                ok(JsonPrimitive(true))
            }
            "POST /auth/google" -> {
                val email = googleTokens[field("id_token").orEmpty()] ?: return status(422, "The Google token is not valid.", "GOOGLE_TOKEN_INVALID")
                signIn(accounts.getOrPut(email) { Account(email, null) }, body)
            }
            "POST /auth/apple/prepare" -> {
                appleStates[field("state") ?: return fieldError("state", "The state is required.")] = null
                ok(JsonPrimitive(true))
            }
            "GET /auth/apple/start" -> {
                val state = url.queryParameter("state")
                if (state == null || state !in appleStates) return status(400, "unknown state")
                appleStates[state] = appleEmail
                MockResponse().setHeader("Content-Type", "text/html").setBody("<p>Signed in with Apple. Return to the app.</p>")
            }
            "POST /auth/apple/result" -> {
                val state = field("state")
                if (state == null || state !in appleStates) return status(422, "The sign-in has expired.", "APPLE_STATE_EXPIRED")
                val email = appleStates[state] ?: return ok(buildJsonObject { put("status", "pending") })
                appleStates -= state
                val session = issue(accounts.getOrPut(email) { Account(email, null) }, body)
                    ?: return deviceLimit(accounts.getValue(email))
                ok(JsonObject(sessionJson(session) + ("status" to JsonPrimitive("ready"))))
            }
            "POST /auth/refresh" -> {
                val session = sessions.firstOrNull { it.refreshToken == field("refresh_token") && it.refreshExpiredTs > now() }
                    ?: return status(401, "The session has expired.", "SESSION_EXPIRED")
                if (accounts.getValue(session.email).banned) return banned()
                session.accessToken = token()
                session.refreshToken = token()
                stamp(session)
                ok(sessionJson(session))
            }
            else -> authed(request, path, ::field)
        }
    }

    /** Endpoints that need a bearer token. */
    private fun authed(request: RecordedRequest, path: String, field: (String) -> String?): MockResponse {
        val bearer = request.getHeader("Authorization")?.removePrefix("Bearer ")
        val session = sessions.firstOrNull { it.accessToken == bearer && it.accessExpiredTs > now() }
            ?: return status(401, "Unauthenticated.")
        val account = accounts.getValue(session.email)
        if (account.banned) return banned()
        account.devices[session.deviceUuid]?.lastSeenAt = now()
        return when ("${request.method} $path") {
            "POST /user/logout" -> {
                sessions.removeAll { it === session || it.refreshToken == field("refresh_token") }
                ok(JsonPrimitive(true))
            }
            "GET /user/info" -> ok(buildJsonObject {
                put("email", account.email)
                put("plan_name", account.planName)
                put("expired_at", account.expiredAt)
                put("balance", account.balance)
                put("commission_balance", 0)
            })
            "GET /user/devices" -> ok(buildJsonArray {
                for (d in account.devices.values) add(buildJsonObject {
                    put("device_uuid", d.uuid)
                    put("name", d.name)
                    put("platform", "android")
                    put("os", d.os)
                    put("app_version", d.appVersion)
                    put("last_ip", "127.0.0.1")
                    put("last_seen_at", d.lastSeenAt)
                    put("created_at", d.createdAt)
                    put("is_current", d.uuid == session.deviceUuid)
                })
            })
            // The code that confirms a device removal, to the signed-in account's address.
            "POST /user/devices/send-verify" -> sendCode(account.email, null, checkCaptcha = false)
            "POST /user/devices/delete" -> deleteDevice(account, field("device_uuid"), field("password"), field("email_code"))
            "GET /user/subscribe" -> ok(subscribe(account))
            "GET /user/server/fetch" -> ok(buildJsonArray {
                for (n in nodes) add(buildJsonObject { put("name", n.name); put("display_rate", n.rate) })
            })
            "GET /subscribe/config" ->
                if (available(account)) MockResponse().setHeader("Content-Type", "text/yaml").setBody(configYaml())
                else status(402, "The subscription is not available.", "SUBSCRIPTION_UNAVAILABLE")
            "GET /realtime/config" -> ok(pusher.config(account.email, request.requestUrl!!.host, request.requestUrl!!.port))
            "POST /user/broadcasting/auth" -> pusher.auth(account.email, field("socket_id"), field("channel_name"))
                ?.let { json(200, buildJsonObject { put("auth", it) }) } ?: status(403, "This channel is not yours.")
            else -> status(404, "Not found.")
        }
    }

    private fun sendCode(email: String?, captchaToken: String?, checkCaptcha: Boolean = captchaEnabled): MockResponse {
        if (email == null || '@' !in email) return fieldError("email", "A valid e-mail is required.")
        if (checkCaptcha) checkCaptcha(captchaToken)?.let { return it }
        val last = codes[email]?.second
        if (last != null && now() - last < codeCooldownSeconds) return status(429, "Wait before asking for another code.")
        val code = (100_000 + random.nextInt(900_000)).toString()
        codes[email] = code to now()
        mailbox += email to code
        println("[panel-stub] mail to $email: your verification code is $code")
        return ok(buildJsonObject { put("cooldown_seconds", codeCooldownSeconds) })
    }

    private fun takeCode(email: String, code: String?): Boolean {
        val sent = codes[email] ?: return false
        if (sent.first != code || now() - sent.second > 600) return false
        codes -= email
        return true
    }

    private fun login(email: String?, password: String?, body: JsonObject): MockResponse {
        val failures = loginFailures.getOrPut(email.orEmpty()) { ArrayList() }
        failures.removeAll { now() - it > LOGIN_WINDOW_S }
        if (failures.size >= loginMaxAttempts) return status(429, "Too many attempts, try again later.")
        val account = accounts[email.orEmpty()]
        if (account == null || account.password == null || account.password != password) {
            failures += now()
            return status(422, "The e-mail or password is wrong.", "INVALID_CREDENTIALS")
        }
        return signIn(account, body)
    }

    private fun register(body: JsonObject, field: (String) -> String?): MockResponse {
        val email = field("email")
        if (email == null || '@' !in email) return fieldError("email", "A valid e-mail is required.")
        if (email in accounts) return fieldError("email", "This e-mail is already registered.")
        val password = field("password")
        if (password == null || password.length < 8) return fieldError("password", "The password needs at least 8 characters.")
        if (captchaEnabled) checkCaptcha(field("captcha_data"))?.let { return it }
        val invite = field("invite_code")
        if (inviteRequired && invite !in inviteCodes) return fieldError("invite_code", "A valid invite code is required.")
        if (emailVerify && !takeCode(email, field("email_code"))) return fieldError("email_code", "The e-mail code is wrong or expired.")
        if (invite != null) inviteCodes -= invite
        return signIn(Account(email, password).also { accounts[email] = it }, body)
    }

    /** The refusal of a missing captcha token, or of one the captcha service does not verify; null when it passes. */
    private fun checkCaptcha(token: String?): MockResponse? = when {
        token == null -> status(422, "The captcha is required.", "CAPTCHA_REQUIRED")
        !captcha.verify(token) -> status(422, "The captcha was not passed.", "CAPTCHA_FAILED")
        else -> null
    }

    private fun signIn(account: Account, body: JsonObject): MockResponse {
        if (account.banned) return banned()
        val session = issue(account, body) ?: return deviceLimit(account)
        return ok(sessionJson(session))
    }

    /** A new session on the device the body names, or null when the device limit is reached. */
    private fun issue(account: Account, body: JsonObject): Session? {
        fun field(name: String) = (body[name] as? JsonPrimitive)?.contentOrNull.orEmpty()
        val uuid = field("device_uuid")
        if (uuid !in account.devices && account.devices.size >= deviceLimit) return null
        val device = account.devices.getOrPut(uuid) { Device(uuid, field("device_name"), field("os"), field("app_version"), now()) }
        device.lastSeenAt = now()
        return Session(account.email, uuid).also { stamp(it); sessions += it }
    }

    private fun deleteDevice(account: Account, uuid: String?, password: String?, emailCode: String?): MockResponse {
        if (uuid == null || uuid !in account.devices) return status(404, "No such device.")
        // An account with a password confirms with it; one made by Google or Apple with an e-mail code.
        val method = if (account.password != null) "password" else "email_code"
        when {
            password == null && emailCode == null ->
                return status(422, "Confirm to remove the device.", "DEVICE_DELETE_VERIFY_REQUIRED", "verify_method" to JsonPrimitive(method))
            method == "password" && password != account.password -> return fieldError("password", "The password is wrong.")
            method == "email_code" && !takeCode(account.email, emailCode) -> return fieldError("email_code", "The e-mail code is wrong or expired.")
        }
        account.devices -= uuid
        sessions.removeAll { it.email == account.email && it.deviceUuid == uuid }
        pusher.sessionRevoked(account.email, uuid)
        return ok(JsonPrimitive(true))
    }

    private fun available(account: Account): Boolean =
        account.planName != null && !account.suspended && (account.expiredAt ?: Long.MAX_VALUE) > now() &&
            account.usedUp + account.usedDown < account.quotaBytes

    private fun subscribe(account: Account): JsonObject = buildJsonObject {
        account.planName?.let { name -> putJsonObject("plan") { put("id", 1); put("name", name); putJsonArray("price_types") {} } }
        put("is_available", available(account))
        put("is_traffic_depleted", account.usedUp + account.usedDown >= account.quotaBytes)
        put("is_expired", (account.expiredAt ?: Long.MAX_VALUE) <= now())
        put("is_suspend", account.suspended)
        put("suspend_type", account.suspendType)
        put("recovery_at", account.recoveryAt)
        put("reset_day", account.resetDayOfMonth?.let { daysToReset(it) })
        put("expired_at", account.expiredAt)
        put("u", account.usedUp)
        put("d", account.usedDown)
        put("quota_bytes", account.quotaBytes)
        put("temp_quota_bytes", 0)
    }

    /** Days from today to the next [dayOfMonth], the last day of a shorter month standing for it. */
    private fun daysToReset(dayOfMonth: Int): Long {
        val today = LocalDate.now()
        fun inMonth(month: LocalDate) = month.withDayOfMonth(minOf(dayOfMonth, month.lengthOfMonth()))
        val thisMonth = inMonth(today)
        return ChronoUnit.DAYS.between(today, if (thisMonth.isAfter(today)) thisMonth else inMonth(today.plusMonths(1)))
    }

    /** A Clash-style config over [nodes], all on this machine, with [rules], [ruleLists] and [geoFiles]. */
    private fun configYaml(): String = buildString {
        append("mixed-port: $mixedPort\nmode: rule\nipv6: true\nproxies:\n")
        for (n in nodes) {
            append("  - {name: ${quoted(n.name)}, type: ss, server: 127.0.0.1, port: ${n.port}, cipher: aes-128-gcm, password: stub}\n")
        }
        // The select group lists the nodes, then Auto: a url-test group over them, to which a choice can be handed.
        append("proxy-groups:\n  - {name: Proxy, type: select, proxies: [")
        append((nodes.map { quoted(it.name) } + "Auto").joinToString(", "))
        append("]}\n  - {name: Auto, type: url-test, proxies: [")
        append(nodes.joinToString(", ") { quoted(it.name) })
        append("]}\nrule-providers:\n")
        for ((name, list) in ruleLists) {
            append("  $name: {type: http, behavior: ${list.behavior}, format: yaml, url: ${quoted("$baseUrl/rules/$name.yaml")}, ")
            append("path: ./ruleset/$name.yaml, interval: 86400}\n")
        }
        append("geox-url:\n")
        for (target in geoFiles.keys) append("  $target: ${quoted("$baseUrl/geo/$target")}\n")
        append("rules:\n")
        for (rule in rules) append("  - ${quoted(rule)}\n")
    }

    /** [text] as a YAML double-quoted scalar. */
    private fun quoted(text: String) = "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

    private fun commConfig(): JsonObject = buildJsonObject {
        put("is_email_verify", emailVerify)
        put("is_invite_force", inviteRequired)
        put("is_agreement_enable", true)
        putJsonArray("email_whitelist_suffix") {}
        put("is_captcha_enable", captchaEnabled)
        put("captcha_type", "turnstile")
        put("google_client_id", "stub-google-client")
        put("apple_client_id", "stub-apple-client")
        put("website_url", baseUrl)
        put("login_max_attempts", loginMaxAttempts)
        put("login_rate_limit_window_seconds", LOGIN_WINDOW_S)
        put("device_limit", deviceLimit)
        put("node_count", nodes.size)
        put("region_count", nodes.size)
    }

    private fun legal(doc: String, lang: String?): MockResponse {
        val text = legalTexts[doc] ?: return status(404, "Not found.")
        return ok(buildJsonObject { put("content", text); put("locale", lang ?: "en") })
    }

    private fun stamp(session: Session) {
        session.accessExpiredTs = now() + accessTtlSeconds
        session.refreshExpiredTs = now() + refreshTtlSeconds
    }

    private fun sessionJson(s: Session) = buildJsonObject {
        put("access_token", s.accessToken)
        put("access_expired_ts", s.accessExpiredTs)
        put("refresh_token", s.refreshToken)
        put("refresh_expired_ts", s.refreshExpiredTs)
    }

    private fun ok(data: JsonElement) = json(200, buildJsonObject { put("data", data) })

    private fun status(code: Int, message: String, errorCode: String? = null, vararg extra: Pair<String, JsonElement>) =
        json(code, JsonObject(buildMap {
            put("message", JsonPrimitive(message))
            if (errorCode != null) put("error_code", JsonPrimitive(errorCode))
            putAll(extra)
        }))

    private fun fieldError(field: String, message: String) = json(422, buildJsonObject {
        put("message", message)
        putJsonObject("data") { putJsonObject("errors") { putJsonArray(field) { add(message) } } }
    })

    private fun banned() = status(403, "This account has been banned.", "banned")

    private fun deviceLimit(account: Account) = status(
        403, "The device limit is reached.", "DEVICE_LIMIT_REACHED",
        "device_limit" to JsonPrimitive(deviceLimit), "device_count" to JsonPrimitive(account.devices.size),
    )

    private fun json(code: Int, body: JsonObject) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString())

    private companion object {
        const val PREFIX = "/api/v1/app/android"
        const val LOGIN_WINDOW_S = 300
        val random = SecureRandom()
        fun now() = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        fun token() = ByteArray(16).also(random::nextBytes).joinToString("") { "%02x".format(it) }
    }
}

/** Runs the stand-in on the port given (8080 by default) until the process ends. */
fun main(args: Array<String>) {
    val panel = PanelStub()
    panel.addAccount("demo@nautilus.test", "demo1234")
    panel.start(args.firstOrNull()?.toInt() ?: 8080)
    println("[panel-stub] panel at ${panel.baseUrl}, URL list at ${panel.urlListUrl}")
    Thread.currentThread().join()
}
