/*
 * Sends an email verification code as one auth-flow step, in a fixed order: an optional
 * email-existence check, an optional captcha, then the send request, all writing into the view
 * model's shared state. Each state write first compares the captured generation with
 * model.authFlowGeneration, so a flow that has been superseded changes nothing. On success the
 * error is cleared, any earlier cooldown job is cancelled, and a new job counts a 60-second resend
 * cooldown down. Each failure sets sendingCode to false and shows an error, bumping errorNonce so
 * the same message can show again.
 */
package io.nautilus.android.viewmodel

import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.client.panel.auth.DefaultAuthRepository
import io.nautilus.android.ui.components.UiText
import io.nautilus.android.viewmodel.AuthViewModelKt.toAuthFlowMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.xflash.android.R

internal class AuthViewModelSendEmailCodeLambda(
    private val existence: EmailExistence,
    private val model: AuthViewModel,
    private val email: String,
    private val generation: Long,
    private val needCaptcha: Boolean,
    private val captcha: suspend () -> String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repo = model.repo
        val state = model._state
        // With EmailExistence.Any no lookup request is made at all.
        if (existence != EmailExistence.Any) {
            // A failed lookup counts as unknown and does not block sending the code.
            val exists: Boolean? = try {
                (repo as DefaultAuthRepository).api.checkEmail(email)
            } catch (e: PanelApiException) {
                null
            }
            // Results of a superseded auth flow are dropped.
            if (generation != model.authFlowGeneration) return
            // Only a definite answer that contradicts the required existence blocks the send; for
            // example, exists == null with MustExist falls through to null and the flow continues.
            val message: UiText.Res? =
                if (exists == true && existence == EmailExistence.MustNotExist) {
                    UiText.Res(R.string.auth_email_exists_login, emptyList())
                } else if (exists == false && existence == EmailExistence.MustExist) {
                    UiText.Res(R.string.auth_email_not_found, emptyList())
                } else {
                    null
                }
            if (message != null) {
                if (generation == model.authFlowGeneration) {
                    state.value = state.value.copy(
                        sendingCode = false,
                        error = message,
                        errorNonce = state.value.errorNonce + 1
                    )
                }
                return
            }
        }
        val token: String? = if (needCaptcha) {
            // A null captcha result stops the flow before any send request is made.
            captcha() ?: run {
                if (generation == model.authFlowGeneration) {
                    state.value = state.value.copy(
                        sendingCode = false,
                        error = UiText.Res(R.string.auth_captcha_failed, emptyList()),
                        errorNonce = state.value.errorNonce + 1
                    )
                }
                return
            }
        } else {
            null
        }
        // Checked again because the suspending captcha call can outlast a newer flow starting.
        if (generation != model.authFlowGeneration) return
        try {
            (repo as DefaultAuthRepository).api.sendEmailCode(email, token)
            if (generation == model.authFlowGeneration) {
                state.update { it.copy(sendingCode = false, error = null) }
                // Cancelling first keeps two loops from decrementing the same counter twice per
                // second.
                model.cooldownJob?.cancel()
                state.update { it.copy(codeCooldownSeconds = 60) }
                // Counts the resend cooldown down once per second.
                model.cooldownJob = model.viewModelScope.launch {
                    // The live state is read on each pass, so starting from 60 the loop ends after
                    // 60 one-second ticks.
                    while (model._state.value.codeCooldownSeconds > 0) {
                        delay(1000)
                        model._state.update { it.copy(codeCooldownSeconds = it.codeCooldownSeconds - 1) }
                    }
                }
            }
        } catch (e: PanelApiException) {
            if (generation == model.authFlowGeneration) {
                state.value = state.value.copy(
                    sendingCode = false,
                    error = toAuthFlowMessage(e),
                    errorNonce = state.value.errorNonce + 1
                )
            }
        }
    }
}
