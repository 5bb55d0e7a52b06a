package io.nautilus.android.viewmodel

import io.nautilus.android.client.panel.api.CommConfigCache
import io.nautilus.android.client.panel.auth.DefaultTokenStore
import io.nautilus.android.client.panel.auth.TokenRefresher
import io.nautilus.android.client.panel.link.PanelLinks

import java.net.URLEncoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Builds the single sign-on link into the panel website. When a session is present, a
 * token refresh is awaited for a bounded time first, so the link carries the access token
 * that is current afterwards.
 */
class PanelSsoLinker(
    private val commConfigCache: CommConfigCache,
    private val tokenStore: DefaultTokenStore,
    private val tokenRefresher: TokenRefresher,
) {
    // Own scope: the refresh keeps running when the bounded wait in [resolve] gives up.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Resolves the SSO URL for [target], or an outcome telling why no link can be opened.
     */
    suspend fun resolve(target: String): PanelLinkOutcome {
        val base = commConfigCache.get()?.websiteUrl ?: ""
        // A missing config gives an empty base, which fails the scheme check and yields
        // NotConfigured.
        if (!PanelLinks.HTTP_SCHEME.containsMatchIn(base)) return PanelLinkOutcome.NotConfigured
        // Snapshot whether we walked in with a session. Without one the link still opens,
        // pointing at the panel's login page without a token.
        val hadSession = tokenStore.current() != null
        if (hadSession) {
            // Wait at most 4 s for the refresh, then go on with whatever token is current.
            val tick = scope.async { tokenRefresher.refresh(force = true) }
            // Timing out only stops this wait; the refresh keeps running in the own scope. Its
            // result is unused because the store is read again below.
            withTimeoutOrNull(4000L) { tick.await() }
        }
        // A session present before the refresh but gone now has ended.
        val current = tokenStore.current()
        if (hadSession && current == null) return PanelLinkOutcome.SessionGone
        val token = current?.accessToken
        // URLEncoder encodes form-style, turning spaces into '+'. A literal '+' is already %2B, so
        // only spaces become %20, e.g. "a b" → "a%20b".
        val escapedTarget = URLEncoder.encode(target, "UTF-8").replace("+", "%20")
        val redirect = "?redirect=$escapedTarget"
        // Shape: <base>/?redirect=<target>#/login?token=<token>, so the login path and token sit
        // in the fragment.
        return buildString {
            append(base.trimEnd('/'))
            append('/')
            append(redirect)
            append('#')
            append("/login")
            // The token is omitted when the session holds none.
            if (token != null) append("?token=${URLEncoder.encode(token, "UTF-8").replace("+", "%20")}")
        }.let(PanelLinkOutcome::Open)
    }
}
