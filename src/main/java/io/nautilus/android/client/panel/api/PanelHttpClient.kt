package io.nautilus.android.client.panel.api

import android.util.Log
import io.nautilus.android.client.panel.auth.TokenRefresher
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ThreadFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Thin OkHttp wrapper that
 *  - resolves the panel base URL on every call via [baseUrlProvider];
 *  - lets the caller pick authenticated vs anonymous endpoints, where the
 *    auth path adds `X-Nautilus-Auth: 1` to the request.
 *
 * Returns the raw response body string; a non-2xx response is turned into
 * the exception built by [parseServerError], I/O failures into
 * [PanelApiException.Network].
 */
class PanelHttpClient(
    okHttp: OkHttpClient,
    private val baseUrlProvider: suspend () -> String,
    @Suppress("UNUSED_PARAMETER") refresher: TokenRefresher?,
) {
    /** The caller's client with [HeaderInterceptor] installed after its own interceptors. */
    private val okHttp = okHttp.newBuilder().addInterceptor(HeaderInterceptor).build()

    companion object {
        private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()

        /**
         * Application interceptor. Sets a default `User-Agent` when the
         * caller didn't set one, and always sets `Accept` and a
         * locale-dependent `Accept-Language`.
         */
        val HeaderInterceptor: Interceptor = Interceptor { chain ->
            val req = chain.request()
            val b = req.newBuilder()
            // Only fills a missing User-Agent, so one set by getJson from userAgent survives.
            // Accept and Accept-Language are overwritten on every request.
            if (req.header("User-Agent") == null) {
                b.header("User-Agent", "nautilus-android/0.4.14")
            }
            b.header("Accept", "application/json, text/plain, */*")
            // zh-CN on a Chinese-locale device, en-US elsewhere.
            b.header(
                "Accept-Language",
                if (Locale.getDefault().language == "zh") "zh-CN" else "en-US",
            )
            chain.proceed(b.build())
        }
    }

    /**
     * HTTP GET. [auth] — whether to mark the request with the
     * `X-Nautilus-Auth` header. A non-null [userAgent] replaces the
     * request's `User-Agent`.
     */
    suspend fun getJson(
        path: String,
        userAgent: String? = null,
        auth: Boolean = false,
    ): String {
        // Provider failures are rethrown as Network, the same type as transport errors. Other
        // exception types propagate unchanged.
        val baseUrl = try {
            baseUrlProvider().trimEnd('/')
        } catch (t: IOException) {
            throw PanelApiException.Network(t)
        } catch (t: IllegalArgumentException) {
            throw PanelApiException.Network(t)
        }
        val builder = Request.Builder()
            .url(baseUrl + path)
            .get()
        if (auth) {
            builder.header("X-Nautilus-Auth", "1")
        }
        if (userAgent != null) {
            builder.header("User-Agent", userAgent)
        }
        return execute(builder.build())
    }

    /** HTTP POST with a JSON body. Same [auth] semantics. */
    suspend fun postJson(path: String, body: String, auth: Boolean): String {
        val baseUrl = try {
            baseUrlProvider().trimEnd('/')
        } catch (t: IOException) {
            throw PanelApiException.Network(t)
        } catch (t: IllegalArgumentException) {
            throw PanelApiException.Network(t)
        }
        val request = Request.Builder()
            .url(baseUrl + path)
            .post(body.toRequestBody(JSON_MEDIA))
            .apply {
                // POST has no userAgent parameter, so the interceptor's default User-Agent always
                // applies here.
                if (auth) header("X-Nautilus-Auth", "1")
            }
            .build()
        return execute(request)
    }

    /** Current panel base URL without a trailing slash. */
    suspend fun resolveBaseUrl(): String = baseUrlProvider().trimEnd('/')

    /**
     * The blocking OkHttp execute runs on the IO dispatcher, never on the caller's thread.
     */
    private suspend fun execute(request: Request): String = withContext(Dispatchers.IO) {
        try {
            okHttp.newCall(request).execute().use { resp ->
                val body = resp.body?.string() ?: ""
                if (!resp.isSuccessful) {
                    throw parseServerError(resp.code, body)
                }
                body
            }
        } catch (e: IOException) {
            throw PanelApiException.Network(e)
        }
    }

    /**
     * Named ThreadFactory for OkHttp's async-dispatch pool: non-daemon
     * threads called "OkHttp Dispatcher" whose uncaught exceptions are
     * logged instead of killing the process.
     */
    private class OkHttpThreadFactory : ThreadFactory {
        override fun newThread(r: Runnable): Thread =
            Thread(r, "OkHttp Dispatcher").apply {
                // Non-daemon threads keep the process alive while a dispatch is still running.
                isDaemon = false
                uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e ->
                    Log.w(
                        "PanelHttpClient",
                        "OkHttp async dispatch thread crashed (already reported via onFailure)",
                        e,
                    )
                }
            }
    }
}
