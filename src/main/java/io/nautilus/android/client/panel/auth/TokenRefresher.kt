package io.nautilus.android.client.panel.auth

import io.nautilus.android.client.panel.api.ApiEnvelope
import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.client.panel.api.PanelHttpClient
import io.nautilus.android.client.panel.api.PanelJson
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient

/**
 * Renews the session with its refresh token (POST /auth/refresh) when the access token expires within
 * the hour, or at once when forced (after a 401, or for a link that must carry a fresh token).
 *
 * One refresh runs at a time, so a caller that waited finds the new token and sends nothing. A refresh
 * the panel refuses (401, or `banned`) ends the session through [onAuthExpired]; a network failure
 * keeps the old token for the next try.
 */
class TokenRefresher(
    okHttp: OkHttpClient,
    baseUrlProvider: suspend () -> String,
    private val tokenStore: DefaultTokenStore,
    private val deviceMetaProvider: DeviceMetaProvider,
    private val onAuthExpired: suspend () -> Unit,
) {
    private val http = PanelHttpClient(okHttp, baseUrlProvider, null)
    private val mutex = Mutex()

    /** Returns the session current afterwards, or null when there is none. */
    suspend fun refresh(force: Boolean = false): AuthSession? = mutex.withLock {
        val session = tokenStore.cache ?: return@withLock null
        if (!force && session.accessExpiredTs - System.currentTimeMillis() / 1000 >= 3600) return@withLock session
        val body = PanelJson.encodeToString(
            JsonObject.serializer(),
            buildJsonObject {
                put("refresh_token", session.refreshToken)
                for ((key, value) in deviceMetaProvider.get().toFields()) put(key, value)
            },
        )
        val fresh = try {
            PanelJson.decodeFromString<ApiEnvelope<AuthSession>>(
                http.postJson("/api/v1/app/android/auth/refresh", body, auth = false),
            ).data
        } catch (e: PanelApiException.Server) {
            if (e.status == 401 || e.errorCode == "banned") onAuthExpired()
            return@withLock tokenStore.cache
        } catch (e: PanelApiException) {
            return@withLock session
        } catch (e: SerializationException) {
            return@withLock session
        }
        // A sign-out or a new sign-in while the request ran wins over this result.
        tokenStore.updateIfCurrent(session, fresh) {}
        tokenStore.cache
    }
}
