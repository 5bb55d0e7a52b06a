package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.nautilus.android.viewmodel.AuthUiState
import io.nautilus.android.viewmodel.AuthViewModel
import kotlinx.coroutines.flow.update

// After a successful password reset: back to the login flow, show the notice and clear the flag.
internal fun authScreenResetNotice(model: AuthViewModel, uiState: State<AuthUiState>, flowState: MutableState<String>, resetNotice: MutableState<Boolean>) {
    if (uiState.value.resetSuccess) {
        switchFlow(model, flowState, "login")
        resetNotice.value = true
        // Clearing the flag stops the notice from being raised again on the next pass.
        model._state.update { it.copy(resetSuccess = false) }
    }
}
