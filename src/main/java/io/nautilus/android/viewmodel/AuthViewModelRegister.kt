package io.nautilus.android.viewmodel

import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.ui.components.UiText
import io.nautilus.android.viewmodel.AuthViewModelKt.toAuthFlowMessage
import kotlinx.coroutines.CoroutineScope
import org.xflash.android.R

// Register flow: optional captcha gate, then the account-creation call.

internal suspend fun AuthViewModel.register(
    needCaptcha: Boolean,
    captcha: suspend () -> String?,
    generation: Long,
    email: String,
    password: String,
    emailCode: String?,
    inviteCode: String?,
    onSuccess: () -> Unit,
) {
    val captchaToken = if (needCaptcha) captcha() else null
    // A null token means the captcha was not solved, so registration is never attempted.
    if (needCaptcha && captchaToken == null) {
        if (generation == authFlowGeneration) {
            _state.value = _state.value.copy(
                registerLoading = false,
                error = UiText.Res(R.string.auth_captcha_failed),
                errorNonce = _state.value.errorNonce + 1,
            )
        }
        return
    }
    // The captcha can suspend for a long time, so a newer flow may have replaced this one.
    if (generation != authFlowGeneration) return
    try {
        repo.register(email, password, emailCode, inviteCode, captchaToken)
        if (generation != authFlowGeneration) return
        // Stop the code-resend countdown before handing off.
        cooldownJob?.cancel()
        onSuccess()
        _state.value = AuthUiState()
    } catch (e: PanelApiException) {
        if (generation != authFlowGeneration) return
        // The resend countdown is carried over so an error does not reset it.
        _state.value = AuthUiState(
            codeCooldownSeconds = _state.value.codeCooldownSeconds,
            error = toAuthFlowMessage(e),
            errorNonce = _state.value.errorNonce + 1,
        )
    }
}

/**
 * The register form's action, launched once the registerLoading flag is raised: [captcha] runs first
 * when [needCaptcha]; a blank code or invite comes as null and is left out of the request.
 */
internal class AuthViewModelRegister(
    private val needCaptcha: Boolean,
    private val captcha: suspend () -> String?,
    private val model: AuthViewModel,
    private val generation: Long,
    private val email: String,
    private val password: String,
    private val emailCode: String?,
    private val inviteCode: String?,
    private val onSuccess: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        model.register(needCaptcha, captcha, generation, email, password, emailCode, inviteCode, onSuccess)
}
