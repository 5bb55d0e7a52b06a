package io.nautilus.android.client.panel.api

import io.nautilus.android.client.panel.auth.DefaultTokenStore
import io.nautilus.android.client.panel.auth.TokenRefresher
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers a 401 to a request that carried the session's token: it refreshes the session once and
 * sends the request again with the new token. When the refresh gets no new token (the panel ended the
 * session, so [TokenRefresher] has signed out), the 401 reaches the caller.
 */
class TokenAuthenticator(
    private val tokenStore: DefaultTokenStore,
    private val refresher: TokenRefresher,
) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        val sent = response.request.header("Authorization") ?: return null
        // The retried request got a 401 too: give up rather than loop.
        if (response.priorResponse != null) return null
        val current = tokenStore.cache ?: return null
        // Another request may have refreshed already; then its token is used without a new refresh.
        val session = if (sent == "Bearer ${current.accessToken}") {
            runBlocking { refresher.refresh(force = true) } ?: return null
        } else {
            current
        }
        if (sent == "Bearer ${session.accessToken}") return null
        return response.request.newBuilder().header("Authorization", "Bearer ${session.accessToken}").build()
    }
}
