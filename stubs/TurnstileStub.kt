/*
 * Stands in for Cloudflare's Turnstile captcha service, which cannot be reached here: the widget
 * side hands a page a token once the visitor passes ([issue]; a UI test plays the page with it),
 * and the siteverify side, which the panel calls with the token the app sent ([verify]), accepts
 * a token only if it was issued here and not used before.
 */
package stubs

import java.security.SecureRandom

class TurnstileStub {
    private val issued = HashSet<String>()
    private val random = SecureRandom()

    /** A fresh one-time token, as the widget gives the page for a passed challenge. */
    @Synchronized
    fun issue(): String {
        val token = "turnstile-" + ByteArray(16).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        issued += token
        return token
    }

    /** Siteverify: true for a token issued here and not yet used, which it uses up. */
    @Synchronized
    fun verify(token: String?): Boolean = token != null && issued.remove(token)
}
