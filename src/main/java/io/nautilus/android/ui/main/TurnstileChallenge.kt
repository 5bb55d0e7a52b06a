package io.nautilus.android.ui.main

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** The name under which the Turnstile page finds [TurnstileJsBridge] (`window.NautilusTurnstile.postMessage`). */
private const val TURNSTILE_JS_BRIDGE = "NautilusTurnstile"

/**
 * One captcha challenge: the panel's Turnstile page ([url], given [siteKey]) in a WebView laid over
 * the activity's window, kept off screen until the page says the user must act. It ends with the
 * token the page posts to [TurnstileJsBridge], or null when the page reports an error or the
 * challenge is cancelled (e.g. by its timeout); the view is then removed.
 */
internal class TurnstileChallenge(
    private val context: Context,
    private val url: String,
    private val siteKey: String,
    private val onInteractive: (Boolean) -> Unit,
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? = withContext(Dispatchers.Main.immediate) {
        val activity = context.activity()
        val decor = activity.window.decorView as ViewGroup
        // The screen's scope, which outlives a cancelled challenge and so still removes the view.
        val screenScope = (activity as LifecycleOwner).lifecycleScope
        // Read here: inside the WebView's apply below, `url` would be the WebView's own.
        val page = Uri.parse(url).buildUpon().appendQueryParameter("sitekey", siteKey).build().toString()
        suspendCancellableCoroutine { cont ->
            val resumed = AtomicBoolean(false)
            val web = Ref.ObjectRef<WebView?>()
            val container = FrameLayout(activity)
            TurnstileViewRunnable(container, 1).run()
            web.element = WebView(activity).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = TurnstileErrorWebViewClient()
                webChromeClient = TurnstileConsoleChromeClient()
                addJavascriptInterface(TurnstileJsBridge(resumed, onInteractive, decor, cont, screenScope, web, container), TURNSTILE_JS_BRIDGE)
                loadUrl(page)
            }
            container.addView(web.element, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            decor.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            cont.invokeOnCancellation(TurnstileErrorHandler(resumed, onInteractive, decor, cont, screenScope, web, container))
        }
    }
}

/**
 * Ends a Turnstile challenge with [token] (null: no token), once: the first message, error or
 * cancellation wins and later ones do nothing. The page's view is removed from [decor] on [scope].
 */
fun finish(
    resumed: AtomicBoolean,
    onInteractive: (Boolean) -> Unit,
    decor: ViewGroup,
    cont: CancellableContinuation<String?>,
    scope: CoroutineScope,
    web: Ref.ObjectRef<WebView?>,
    container: FrameLayout,
    token: String?,
) {
    if (!resumed.compareAndSet(false, true)) return
    onInteractive(false)
    scope.launch(Dispatchers.Main) {
        decor.removeView(container)
        web.element?.destroy()
        web.element = null
    }
    if (cont.isActive) cont.resume(token)
}

private fun Context.activity(): Activity {
    var context = this
    while (context !is Activity) context = (context as ContextWrapper).baseContext
    return context
}
