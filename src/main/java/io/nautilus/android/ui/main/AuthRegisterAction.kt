/*
 * Starts a registration request from the current form states unless one is already running. The
 * email is taken as typed, while blank username or referral values become null. The
 * registerLoading flag is set before the coroutine is launched in viewModelScope.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.panel.api.AndroidCommConfig
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.AuthViewModelRegister
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthRegisterAction(
    private val model: AuthViewModel,
    private val source: String,
    private val config: AndroidCommConfig,
    private val controller: CaptchaController,
    private val function: () -> Unit,
    private val state: MutableState<String>,
    private val state1: MutableState<String>,
    private val state2: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val emailVal = state.value
        // For example, a username of "  " is sent as null, while "ann" is sent unchanged.
        val usernameVal = state1.value.takeIf { it.isNotBlank() }
        val referralVal = state2.value.takeIf { it.isNotBlank() }
        // Despite its name, this holds the captcha-enabled flag from the config, not a token.
        val captchaResolveToken = config.isCaptchaEnable
        val captchaController = controller.run as suspend () -> String?
        val authState = model._state
        if (!authState.value.registerLoading) {
            // The generation is captured before launch, and registerLoading is raised first, so a
            // second tap is ignored by the guard.
            val generation = model.authFlowGeneration
            authState.update { it.copy(registerLoading = true) }
            model.viewModelScope.launch(block = AuthViewModelRegister(captchaResolveToken, captchaController,
                model, generation, source, emailVal, usernameVal, referralVal, function))
        }
    }
}
