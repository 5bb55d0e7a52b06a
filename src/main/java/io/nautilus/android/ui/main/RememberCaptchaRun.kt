package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.nautilus.android.client.panel.api.AndroidCommConfig
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Turnstile verification: runs only when enabled and a URL is known, and returns the result,
 * or null when the check times out.
 */
internal suspend fun rememberCaptchaRun(
    turnstileEnabled: Boolean,
    verifying: MutableState<Boolean>,
    context: Context,
    config: AndroidCommConfig,
    turnstileUrl: State<String?>,
): String? {
    // Both early returns leave the verifying flag untouched.
    if (!turnstileEnabled) return null
    if (turnstileUrl.value == null) return null
    verifying.value = true
    return try {
        val url = turnstileUrl.value!!
        val siteKey = config.turnstileSiteKey ?: ""
        // After 30 seconds withTimeoutOrNull cancels the call and yields null instead of throwing.
        val responseJson =
            withTimeoutOrNull(
                30_000L,
                TurnstileChallenge(context, url, siteKey, { verifying.value = true }),
            ) as String?
        responseJson
    } finally {
        // Runs on every exit, including timeout, cancellation or a thrown error, so the verifying
        // flag never stays set.
        verifying.value = false
    }
}
