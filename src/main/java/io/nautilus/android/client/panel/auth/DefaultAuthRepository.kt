/*
 * Manages the sign-in session: password, Google, registration and Apple polling each get an
 * AuthSession from the panel API and pass it to beginSession, which stores the tokens, clears
 * cached node rates and user info, publishes Authenticated and runs onAuthenticated. Logout and
 * clearLocalSession undo this, and onAuthExpired does the same except that it leaves the token
 * store alone; these paths publish Unauthenticated and call onLoggedOut. bootstrap moves authState
 * out of Unknown, based on the stored refresh expiry. Exceptions from either callback are
 * swallowed.
 */
package io.nautilus.android.client.panel.auth

import io.nautilus.android.client.panel.api.AndroidPanelApi
import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.client.panel.api.PanelJson
import io.nautilus.android.client.panel.api.UserInfoCache
import io.nautilus.android.client.panel.nodes.NodeRateCache
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class DefaultAuthRepository(
    val api: AndroidPanelApi,
    private val tokenStore: DefaultTokenStore,
    private val deviceMetaProvider: DeviceMetaProvider,
    private val userInfoCache: UserInfoCache,
    private val onAuthenticated: suspend () -> Unit,
    private val onLoggedOut: suspend () -> Unit,
    private val nodeRateCache: NodeRateCache,
    private val clock: () -> Long = { System.currentTimeMillis() },
) : AuthRepository {

    // Starts as Unknown until bootstrap or a login or logout path sets a definite state.
    private val _authState = MutableStateFlow(AuthState.Unknown)
    override val authState: StateFlow<AuthState> = _authState.asStateFlow()

    override suspend fun bootstrap() {
        tokenStore.load()
        val session = tokenStore.cache
        // Uses epoch seconds, the unit refreshExpiredTs is compared in. A refresh expiry equal to
        // now counts as invalid.
        val now = System.currentTimeMillis() / 1000
        val hasValidSession = session != null && session.refreshExpiredTs > now
        if (!hasValidSession) {
            // Without a valid session, node rates left over from an earlier account are dropped.
            nodeRateCache.clear()
        }
        _authState.value = if (hasValidSession) AuthState.Authenticated else AuthState.Unauthenticated
    }

    override suspend fun login(email: String, password: String) {
        val session = api.login(
            email,
            password,
            deviceMetaProvider.get(),
        )
        beginSession(session)
    }

    override suspend fun loginWithGoogle(idToken: String) {
        val session = api.loginWithGoogle(
            idToken,
            deviceMetaProvider.get(),
        )
        beginSession(session)
    }

    override suspend fun prepareAppleLogin(state: String) {
        val body = PanelJson.encodeToString(JsonObject.serializer(), buildJsonObject { put("state", state) })
        api.http.postJson("/api/v1/app/android/auth/apple/prepare", body, false)
    }

    override suspend fun pollAppleLogin(state: String) {
        // Uses the injected clock, so a fake clock decides when polling stops.
        val deadline = clock() + 5 * 60_000L  // 5 min wall-clock
        var delayMs = 2_000L
        val maxDelayMs = 8_000L
        // The deadline is checked only here, so the last delay can run up to eight seconds past
        // it.
        while (clock() < deadline) {
            val result = try {
                api.consumeAppleResult(
                    state,
                    deviceMetaProvider.get(),
                )
            } catch (e: PanelApiException.Server) {
                when (e.status) {
                    429 -> {
                        delay(delayMs)
                        // The backoff doubles up to the cap: 2000, 4000, 8000, 8000 ms.
                        delayMs = minOf(delayMs * 2, maxDelayMs)
                    }
                    else -> throw e
                }
                continue
            } catch (e: PanelApiException.Network) {
                // Network failures back off exactly like a 429, so polling continues through brief
                // loss of connectivity.
                delay(delayMs)
                delayMs = minOf(delayMs * 2, maxDelayMs)
                continue
            }
            // A ready result must carry both tokens, otherwise it fails as a decode error.
            if (result.status == "ready") {
                val accessToken = result.accessToken
                    ?: throw PanelApiException.Decode(IllegalStateException("ready without access_token"))
                val refreshToken = result.refreshToken
                    ?: throw PanelApiException.Decode(IllegalStateException("ready without refresh_token"))
                val session = AuthSession(
                    accessToken,
                    result.accessExpiredTs ?: 0L,
                    refreshToken,
                    result.refreshExpiredTs ?: 0L,
                )
                beginSession(session)
                return
            }
            // not ready yet: poll again after a fixed 2s and reset the backoff
            delay(2_000L)
            delayMs = 2_000L
        }
        throw AppleLoginTimeoutException("apple login polling timed out")
    }

    override suspend fun logout() {
        // The local session is cleared even when the server call throws, and that exception still
        // reaches the caller.
        try {
            api.logout()
        } finally {
            clearLocalSession()
        }
    }

    // Unlike clearLocalSession, this does not clear the token store.
    override suspend fun onAuthExpired() {
        nodeRateCache.clear()
        userInfoCache.clear()
        _authState.value = AuthState.Unauthenticated
        try {
            onLoggedOut()
        } catch (_: Throwable) {
            // failures of the callback are ignored
        }
    }

    override suspend fun register(
        email: String,
        password: String,
        emailCode: String?,
        inviteCode: String?,
        captchaData: String?,
    ) {
        val session = api.register(
            email,
            password,
            emailCode,
            inviteCode,
            captchaData,
            deviceMetaProvider.get(),
        )
        beginSession(session)
    }

    override suspend fun resetPassword(email: String, emailCode: String, password: String) {
        val body = PanelJson.encodeToString(JsonObject.serializer(), buildJsonObject {
            put("email", email)
            put("email_code", emailCode)
            put("password", password)
        })
        api.http.postJson("/api/v1/app/android/auth/forget", body, false)
    }

    private suspend fun beginSession(session: AuthSession) {
        // Tokens are saved before Authenticated is published, so anything reacting to the state
        // change finds the new session already stored.
        tokenStore.save(session)
        // Caches are cleared so data from a previous account is not shown.
        nodeRateCache.clear()
        userInfoCache.clear()
        _authState.value = AuthState.Authenticated
        try {
            onAuthenticated()
        } catch (_: Throwable) {
            // failures of the callback are ignored
        }
    }

    // Public so callers can drop the session without contacting the server.
    suspend fun clearLocalSession() {
        tokenStore.clear()
        nodeRateCache.clear()
        userInfoCache.clear()
        _authState.value = AuthState.Unauthenticated
        try {
            onLoggedOut()
        } catch (_: Throwable) {
            // failures of the callback are ignored
        }
    }
}
