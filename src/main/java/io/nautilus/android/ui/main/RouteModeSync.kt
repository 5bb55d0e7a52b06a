/*
 * Copies the current route mode string into the UI state's mode field on every sync call,
 * overwriting any earlier value.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class RouteModeSync(
    private val uiState: MutableState<AndroidUiState>,
    private val routeMode: State<String>,
) {
    @Suppress("RedundantSuspendModifier")
    suspend fun sync() {
        uiState.value = uiState.value.copy(mode = routeMode.value)
    }
}
