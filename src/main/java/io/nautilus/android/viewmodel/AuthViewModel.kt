package io.nautilus.android.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.api.AndroidPanelApi
import io.nautilus.android.client.panel.auth.AuthRepository
import io.nautilus.android.client.panel.auth.AuthState
import io.nautilus.android.client.panel.auth.DefaultAuthRepository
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
import java.security.SecureRandom
import java.util.Base64

/**
 * Drives the sign-in screens on top of [AuthRepository].
 */
class AuthViewModel(
    val repo: AuthRepository,
    internal val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * Auth-flow generation. Each login / code request snapshots it at start and only commits
     * its result while the snapshot still matches.
     */
    internal var authFlowGeneration: Long = 0L

    /**
     * Set when the last login failed in a way that makes the resolved panel endpoint suspect;
     * consumed (and reset) by the next attempt.
     */
    internal var lastLoginFaultWarrantsReresolve: Boolean = false
    internal val clock: () -> Long = { System.currentTimeMillis() }
    internal val _state = MutableStateFlow(AuthUiState())

    val state: StateFlow<AuthUiState> = _state.asStateFlow()
    /**
     * Eager sharing, seeded with the repository's current value, makes this readable before
     * anything collects it.
     */
    val authState: StateFlow<AuthState> =
        combine(repo.authState, state) { authState, uiState ->
            authStateFor(authState, uiState)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, repo.authState.value)
    internal var cooldownJob: Job? = null
    internal var applePollJob: Job? = null

    /** The panel API behind [repo]. */
    val api: AndroidPanelApi get() = (repo as DefaultAuthRepository).api

    /** Restores the stored session once, at the UI's start; until then the auth state is Unknown. */
    suspend fun reconcileLostSession() {
        if (repo.authState.value == AuthState.Unknown) bootstrap()
    }

    fun login(email: String, password: String, onSuccess: () -> Unit) {
        // Like Google sign-in: ignored while any sign-in is in flight, and a suspect endpoint is
        // resolved again first.
        if (_state.value.loading || _state.value.googleLoading || _state.value.appleLoading) return
        if (lastLoginFaultWarrantsReresolve) {
            lastLoginFaultWarrantsReresolve = false
            PanelEndpoints.resolved = null
        }
        val generation = authFlowGeneration
        _state.update { it.copy(loading = true) }
        viewModelScope.launch(block = AuthViewModelLogin(this, email, password, generation, onSuccess))
    }

    /** Registers, first asking [captcha] for a token when [needCaptcha]. */
    fun register(
        email: String,
        password: String,
        emailCode: String,
        inviteCode: String,
        needCaptcha: Boolean,
        captcha: suspend () -> String?,
        onSuccess: () -> Unit,
    ) {
        if (_state.value.registerLoading) return
        val generation = authFlowGeneration
        _state.update { it.copy(registerLoading = true) }
        viewModelScope.launch(block = AuthViewModelRegister(needCaptcha, captcha, this, generation, email, password, emailCode, inviteCode, onSuccess))
    }

    fun resetPassword(email: String, emailCode: String, password: String, onSuccess: () -> Unit) {
        if (_state.value.resetLoading) return
        val generation = authFlowGeneration
        _state.update { it.copy(resetLoading = true) }
        viewModelScope.launch(block = AuthViewModelResetPasswordLambda(this, email, emailCode, password, generation, onSuccess))
    }

    /**
     * Starts an Apple sign-in: [openUrl] opens the panel's Apple page in the browser under a fresh
     * random state, which is then polled until the browser leg ends.
     */
    fun loginWithApple(openUrl: (String) -> Boolean, onSuccess: () -> Unit) {
        // A new Apple attempt replaces one still polling.
        if (_state.value.loading || _state.value.googleLoading) return
        if (lastLoginFaultWarrantsReresolve) {
            lastLoginFaultWarrantsReresolve = false
            PanelEndpoints.resolved = null
        }
        applePollJob?.cancel()
        val generation = authFlowGeneration
        val bytes = ByteArray(24).also { SecureRandom().nextBytes(it) }
        val state = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        _state.update { it.copy(appleLoading = true) }
        applePollJob = viewModelScope.launch { loginWithApple(state, generation, openUrl, onSuccess) }
    }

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

    fun sendEmailCode(email: String, enableCaptcha: Boolean, runCaptcha: suspend () -> String?, existence: EmailExistence) {
        // Ignored while a send is running or the cooldown is above zero.
        if (_state.value.sendingCode || _state.value.codeCooldownSeconds > 0) return
        val generation = authFlowGeneration
        _state.update { it.copy(sendingCode = true) }
        viewModelScope.launch(block = AuthViewModelSendEmailCodeLambda(existence, this, email, generation, enableCaptcha, runCaptcha))
    }

}
