/*
 * Logs WebView console errors as warnings under the Turnstile tag and swallows every console
 * message, errors or not.
 */
package io.nautilus.android.ui.main

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

class TurnstileConsoleChromeClient : WebChromeClient() {
    override fun onConsoleMessage(msg: ConsoleMessage): Boolean {
        if (msg.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            Log.w("Turnstile", "webview console error: ${msg.message()} @${msg.sourceId()}:${msg.lineNumber()}")
        }
        // Returning true marks each message as handled, so the WebView does not also write its own
        // default console log.
        return true
    }
}
