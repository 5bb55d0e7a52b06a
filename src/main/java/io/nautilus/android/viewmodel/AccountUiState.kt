/*
 * Models account state as three exhaustive cases: loading, loaded UserInfo, or an AppFault.
 */
package io.nautilus.android.viewmodel

import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.panel.api.UserInfo

/**
 * UI-facing account state.
 */
sealed interface AccountUiState {
    data object Loading : AccountUiState

    /**
     * Pairs the info with a stale flag rather than using a separate state.
     */
    data class Loaded(
        val info: UserInfo,
        val stale: Boolean,
    ) : AccountUiState

    data class Error(val fault: AppFault) : AccountUiState
}
