package io.nautilus.android.service

import androidx.compose.runtime.withFrameNanos
import io.nautilus.android.client.panel.PanelEndpoints
import kotlinx.coroutines.isActive

/**
 * Any failure while resolving yields null.
 */
internal suspend fun resolvePanelUrl(): String? =
    try {
        val override = "https://config-host.example/android/urls.txt".takeUnless { it.isBlank() }
        PanelEndpoints.resolve(override)
    } catch (_: Throwable) {
        null
    }

/**
 * Suspends once per frame until the scope is cancelled.
 */
internal suspend fun frameLoop(scope: kotlinx.coroutines.CoroutineScope) {
    while (scope.isActive) {
        withFrameNanos {
        }
    }
}
