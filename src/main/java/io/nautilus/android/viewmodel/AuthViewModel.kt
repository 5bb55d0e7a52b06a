package io.nautilus.android.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.auth.AuthRepository
import io.nautilus.android.client.panel.auth.AuthState
import io.nautilus.android.ui.components.UiText
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the sign-in screens on top of [AuthRepository].
 */
class AuthViewModel(
    val repo: AuthRepository,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * Auth-flow generation. Each login / code request snapshots it at start and only commits
     * its result while the snapshot still matches.
     */
    private var authFlowGeneration: Long = 0L

    /**
     * Set when the last login failed in a way that makes the resolved panel endpoint suspect;
     * consumed (and reset) by the next attempt.
     */
    private var lastLoginFaultWarrantsReresolve: Boolean = false
    private val clock: () -> Long = { System.currentTimeMillis() }
    private val _state = MutableStateFlow(AuthUiState())

    val state: StateFlow<AuthUiState> = _state.asStateFlow()
    /**
     * Eager sharing, seeded with the repository's current value, makes this readable before
     * anything collects it.
     */
    val authState: StateFlow<AuthState> =
        combine(repo.authState, state) { authState, uiState ->
            authStateFor(authState, uiState)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, repo.authState.value)
    private var cooldownJob: Job? = null
    private var applePollJob: Job? = null

    fun clearAppleResume() {
        savedStateHandle.remove<Any>("apple_state")
        savedStateHandle.remove<Any>("apple_started_at")
    }

    fun dismissError() {
        _state.update { it.copy(error = null) }
    }

    fun loginWithGoogle(idToken: String, onSuccess: () -> Unit) {
        // Any sign-in already in flight makes this call a no-op. No error is reported and
        // onSuccess is not called.
        if (_state.value.loading || _state.value.googleLoading || _state.value.appleLoading) return
        // The previous attempt hit a fault that makes the resolved panel endpoint suspect: forget it.
        if (lastLoginFaultWarrantsReresolve) {
            // The flag is reset before the attempt, so it only affects this attempt unless a later
            // fault sets it again.
            lastLoginFaultWarrantsReresolve = false
            PanelEndpoints.resolved = null
        }
        val generation = authFlowGeneration
        _state.update { it.copy(googleLoading = true) }
        viewModelScope.launch {
            // Any thrown failure only yields false here. The failure is not written to error.
            val signedIn = runCatching { repo.loginWithGoogle(idToken) }.isSuccess
            // A result is kept only if the auth-flow generation still matches the snapshot taken
            // at launch. Otherwise googleLoading is left as is and onSuccess is never called.
            if (authFlowGeneration != generation) return@launch
            _state.update { it.copy(googleLoading = false) }
            if (signedIn) onSuccess()
        }
    }

    fun reportGoogleSignInError(message: UiText) {
        // The nonce changes even when the same message repeats, so each report is a new state
        // value.
        _state.update { it.copy(googleLoading = false, error = message, errorNonce = it.errorNonce + 1) }
    }

    fun sendEmailCode(email: String, register: Boolean, onResult: (Boolean) -> Unit, existence: EmailExistence?) {
        // Ignored while a send is running or the cooldown is above zero. In that case onResult is
        // not called at all.
        if (_state.value.sendingCode || _state.value.codeCooldownSeconds > 0) return
        val generation = authFlowGeneration
        _state.update { it.copy(sendingCode = true) }
        viewModelScope.launch {
            val sent = runCatching { repo.sendEmailCode(email, register, existence) }.isSuccess
            if (authFlowGeneration != generation) return@launch
            _state.update { it.copy(sendingCode = false) }
            onResult(sent)
        }
    }

}
