/*
 * Receives JSON messages posted from page script and drives the Turnstile overlay and its result
 * from them. The message's type field selects the action. Interactive and done-interactive flip
 * the onInteractive callback and post a TurnstileViewRunnable to decor to show or hide the
 * container. Error and token pass the shared state to finish, with null or the posted token. Any
 * other type does nothing.
 */
package io.nautilus.android.ui.main

import android.util.Log
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

class TurnstileJsBridge(
    private val resumed: AtomicBoolean,
    private val onInteractive: (Boolean) -> Unit,
    private val decor: ViewGroup,
    private val cont: CancellableContinuation<String?>,
    private val scope: CoroutineScope,
    private val web: Ref.ObjectRef<WebView?>,
    private val container: FrameLayout,
) {
    /**
     * Page script calls this on a WebView background thread, so the container is only changed
     * through runnables posted to decor.
     */
    @JavascriptInterface
    fun postMessage(json: String) {
        // Malformed JSON or a non-object top level gives null, so no branch matches and the
        // message is ignored.
        val obj = runCatching { Json.parseToJsonElement(json) as? JsonObject }.getOrNull()
        when (obj?.get("type")?.jsonPrimitive?.content) {
            "interactive" -> {
                onInteractive(true)
                decor.post(TurnstileViewRunnable(container, 0))
            }
            "done-interactive" -> {
                onInteractive(false)
                decor.post(TurnstileViewRunnable(container, 1))
            }
            "error" -> {
                // If the code is missing, it is logged as ?.
                val code = obj?.get("code")?.jsonPrimitive?.content ?: "?"
                Log.w("Turnstile", "turnstile error code=$code")
                finish(resumed, onInteractive, decor, cont, scope, web, container, null)
            }
            "token" -> finish(resumed, onInteractive, decor, cont, scope, web, container, obj?.get("token")?.jsonPrimitive?.content)
        }
    }
}
