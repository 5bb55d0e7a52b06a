package io.nautilus.android.client.panel.subscription

import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.version
import kotlin.coroutines.cancellation.CancellationException

internal object SubscriptionUserAgent {
    private const val APP_VERSION: String = "0.4.14"

    /**
     * With core version 1.2, the result is "nautilus-android/0.4.14 nautilus-core/1.2"; without
     * one, only the app part.
     */
    suspend fun build(client: RealNautilusClient): String {
        // A failed or blank core version leaves the core part out of the user agent.
        val core = runCatching { client.version() }
            .onFailure { if (it is CancellationException) throw it }
            .getOrNull()
            ?.takeIf { it.isNotBlank() }
        return when (core) {
            null -> "nautilus-android/$APP_VERSION"
            else -> "nautilus-android/$APP_VERSION nautilus-core/$core"
        }
    }
}
