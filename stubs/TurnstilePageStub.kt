/*
 * Stands in for the panel's Turnstile page, which cannot run in this host: Robolectric's WebView
 * loads nothing and runs no script. It plays the page's side of the app's JS bridge, as the page's
 * script would: it finds the WebView the app opened on the page and posts the page's messages to the
 * interface the app added under the page's bridge name (window.NautilusTurnstile.postMessage): the
 * challenge turning interactive and done, then the token Turnstile handed the page (in tests one from
 * the captcha service stand-in, TurnstileStub.issue()), or Turnstile's error.
 */
package stubs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf

object TurnstilePageStub {
    /** The name the page's script calls the app by. */
    const val BRIDGE = "NautilusTurnstile"

    /** The WebView showing the Turnstile page in [activity]'s window, or null while none is open. */
    fun find(activity: Activity): WebView? = webViews(activity.window.decorView).firstOrNull {
        shadowOf(it).lastLoadedUrl?.contains("/captcha/turnstile") == true && shadowOf(it).getJavascriptInterface(BRIDGE) != null
    }

    /** The visitor passes the challenge after being asked to act; Turnstile gave the page [token]. */
    fun pass(page: WebView, token: String) {
        post(page, """{"type":"interactive"}""")
        post(page, """{"type":"done-interactive"}""")
        post(page, """{"type":"token","token":"$token"}""")
    }

    /** Turnstile fails the challenge with its error [code]. */
    fun fail(page: WebView, code: String) = post(page, """{"type":"error","code":"$code"}""")

    /** What the page's `postMessage(json)` reaches: the bridge's method the app exposed to scripts. */
    private fun post(page: WebView, json: String) {
        val bridge = shadowOf(page).getJavascriptInterface(BRIDGE)
        val method = bridge.javaClass.methods.single { it.name == "postMessage" && it.isAnnotationPresent(JavascriptInterface::class.java) }
        method.invoke(bridge, json)
    }

    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}
