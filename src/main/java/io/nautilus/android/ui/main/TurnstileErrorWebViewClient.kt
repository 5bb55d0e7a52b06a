/*
 * Logs failed resource loads as warnings, but only for main-frame requests or for URLs that
 * contain cloudflare or turnstile; other load failures are dropped silently.
 */
package io.nautilus.android.ui.main

import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class TurnstileErrorWebViewClient : WebViewClient() {
    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError,
    ) {
        val url = request.url.toString()
        // The substring checks are case-sensitive and match anywhere in the URL, including the
        // query string.
        if (request.isForMainFrame || url.contains("cloudflare") || url.contains("turnstile")) {
            Log.w("Turnstile", "resource load failed: $url code=${error.errorCode} desc=${error.description}")
        }
    }
}
