/*
 * Two suspend lambdas each reset a piece of Compose state when invoked and ignore the scope they
 * are given: one clears a debug page while dev pages are hidden, the other clears a stored press.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class NautilusAppPageEffect(
    private val page: MutableState<String?>,
    private val devPagesVisible: Boolean,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(p1: CoroutineScope) {
            // Only the two debug page keys are cleared; other pages and null stay as they are.
            if (page.value in setOf("debug", "debug-config") && !devPagesVisible) {
              page.value = null
            }
  }
}

// Drops a pending press interaction, if any.
class NautilusAppPressResetEffect(
    private val pressInteraction: MutableState<PressInteraction.Press?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(p1: CoroutineScope) {
            if (pressInteraction.value != null) {
              pressInteraction.value = null
            }
  }
}
