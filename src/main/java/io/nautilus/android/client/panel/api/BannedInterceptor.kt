/*
 * Checks each HTTP response after it arrives. If a failed response belongs to a request carrying
 * the cached session's bearer token and reports a banned error code, the interceptor runs the
 * auth-expired callback and then returns the response unchanged.
 */
package io.nautilus.android.client.panel.api

import io.nautilus.android.client.panel.auth.DefaultTokenStore
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class BannedInterceptor(
    val tokenStore: DefaultTokenStore,
    val onAuthExpired: suspend () -> Unit,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Only responses to requests sent with the current session's token are checked.
        val session = tokenStore.cache?.takeIf {
            response.request.header("Authorization") == "Bearer ${it.accessToken}"
        } ?: return response
        // peekBody copies at most 65536 bytes and leaves the body unread for callers further up.
        if (!response.isSuccessful && parseServerError(response.code, response.peekBody(65536L).string()).errorCode == "banned") {
            // runBlocking holds this network thread until the callback finishes.
            runBlocking(EmptyCoroutineContext) { onAuthExpired() }
        }
        return response
    }
}
