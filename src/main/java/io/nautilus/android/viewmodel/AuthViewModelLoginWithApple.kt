/*
 * Runs an Apple sign-in through the browser: it registers the state with the panel, saves it with
 * a start time, opens the start URL and then polls until the panel reports the login. Each step
 * compares its generation with authFlowGeneration. A superseded attempt still clears its saved
 * resume data but leaves the UI state alone. Panel faults from either leg share one mapper.
 */
package io.nautilus.android.viewmodel

import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.client.panel.auth.AppleLoginTimeoutException
import io.nautilus.android.client.panel.auth.DefaultAuthRepository
import io.nautilus.android.ui.components.UiText
import io.nautilus.android.viewmodel.AuthViewModelKt.deviceLimitText
import io.nautilus.android.viewmodel.AuthViewModelKt.isEndpointFault
import io.nautilus.android.viewmodel.AuthViewModelKt.serverMessageOr
import kotlinx.coroutines.flow.update
import org.xflash.android.R

internal suspend fun AuthViewModel.loginWithApple(
    state: String,
    generation: Long,
    openUrl: (String) -> Boolean,
    onSuccess: () -> Unit,
) {
    try {
        repo.prepareAppleLogin(state)
        // A newer flow started while the panel call ran, so this one stops before saving anything.
        if (generation != authFlowGeneration) return
        // Saved so the sign-in screen can resume polling this attempt if the app comes back.
        savedStateHandle["apple_state"] = state
        savedStateHandle["apple_started_at"] = clock()
        if (!openUrl((repo as DefaultAuthRepository).api.appleStartUrl(state))) {
            // No app could open the URL, so the saved attempt is wiped and nothing resumes it.
            clearAppleResume()
            if (generation == authFlowGeneration) {
                _state.update {
                    it.copy(
                        appleLoading = false,
                        error = UiText.Res(R.string.auth_no_browser),
                        errorNonce = it.errorNonce + 1,
                    )
                }
            }
            return
        }
    } catch (e: PanelApiException) {
        showAppleFault(e, generation)
        return
    }
    // Reached only after the browser was opened.
    pollAppleLogin(state, generation, onSuccess)
}

/**
 * The browser leg of an Apple sign-in: polls the panel until it reports the login, then calls
 * [onSuccess]. Also what the sign-in screen resumes when the app comes back with a saved attempt.
 */
internal suspend fun AuthViewModel.pollAppleLogin(state: String, generation: Long, onSuccess: () -> Unit = {}) {
    try {
        repo.pollAppleLogin(state)
        // Cleared before the generation check, so a stale attempt never stays in saved state.
        clearAppleResume()
        if (generation != authFlowGeneration) return
        onSuccess()
        _state.value = AuthUiState()
    } catch (_: AppleLoginTimeoutException) {
        clearAppleResume()
        if (generation == authFlowGeneration) {
            _state.value = AuthUiState(error = UiText.Res(R.string.auth_login_timeout), errorNonce = _state.value.errorNonce + 1)
        }
    } catch (e: PanelApiException) {
        showAppleFault(e, generation)
    }
}

/** Shows why an Apple sign-in failed; a cancelled one just ends. */
private fun AuthViewModel.showAppleFault(e: PanelApiException, generation: Long) {
    // Set even for a superseded flow, because it runs before the generation check.
    lastLoginFaultWarrantsReresolve = isEndpointFault(e)
    clearAppleResume()
    if (generation != authFlowGeneration) return
    val msg = when {
        (e as? PanelApiException.Server)?.errorCode == "APPLE_AUTH_CANCELLED" -> {
            _state.value = AuthUiState()
            return
        }
        e is PanelApiException.Network -> UiText.Res(R.string.auth_error_network)
        e is PanelApiException.Decode -> UiText.Res(R.string.auth_error_decode)
        e is PanelApiException.Server && e.status == 429 -> UiText.Res(R.string.auth_rate_limited)
        e is PanelApiException.Server && e.errorCode == "APPLE_STATE_EXPIRED" -> UiText.Res(R.string.auth_login_timeout)
        e is PanelApiException.Server && e.errorCode == "APPLE_TOKEN_INVALID" -> UiText.Res(R.string.auth_apple_token_invalid)
        e is PanelApiException.Server && e.errorCode == "APPLE_LOGIN_DISABLED" -> UiText.Res(R.string.auth_apple_disabled)
        e is PanelApiException.Server && e.errorCode == "DEVICE_LIMIT_REACHED" -> deviceLimitText(e)
        e is PanelApiException.Server && (e.errorCode == "banned" || e.errorCode == "ACCOUNT_SUSPENDED") -> UiText.Res(R.string.auth_error_banned)
        // Any other server fault falls back to the generic Apple failure text.
        e is PanelApiException.Server -> serverMessageOr(e, R.string.auth_apple_failed)
        else -> throw NoWhenBranchMatchedException()
    }
    // Bumping the nonce, for example from 3 to 4, keeps two identical errors distinct in state.
    _state.value = AuthUiState(error = msg, errorNonce = _state.value.errorNonce + 1)
}
