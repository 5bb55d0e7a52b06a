package io.nautilus.android.viewmodel

import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.viewmodel.AuthViewModelKt.toAuthFlowMessage
import kotlinx.coroutines.CoroutineScope

/**
 * Runs one reset-password attempt; every state write is skipped once authFlowGeneration has moved
 * on from the captured generation.
 */
internal class AuthViewModelResetPasswordLambda(
    private val model: AuthViewModel,
    private val email: String,
    private val emailCode: String,
    private val password: String,
    private val generation: Long,
    private val onSuccess: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val state = model._state
        try {
            model.repo.resetPassword(email, emailCode, password)
            // Results of a superseded auth flow are dropped.
            if (generation == model.authFlowGeneration) {
                model.cooldownJob?.cancel()
                onSuccess()
                // Success clears everything, including any error and the cooldown, whose job is
                // cancelled first so it cannot tick into the fresh state; resetSuccess tells the
                // screen to go back to the login form with a notice.
                state.value = AuthUiState(resetSuccess = true)
            }
        } catch (e: PanelApiException) {
            if (generation == model.authFlowGeneration) {
                // Only codeCooldownSeconds survives a failure; errorNonce grows so repeated
                // identical errors still differ.
                state.value = AuthUiState(
                    error = toAuthFlowMessage(e),
                    errorNonce = state.value.errorNonce + 1,
                    codeCooldownSeconds = state.value.codeCooldownSeconds
                )
            }
        }
    }
}

/** The reset form's action under the name its callers use. */
internal typealias AuthViewModelResetPassword = AuthViewModelResetPasswordLambda
