/*
 * Click action that has the model send an email code only when isValidEmail passes and allowed is
 * true; otherwise nothing happens.
 */
package io.nautilus.android.ui.main

import io.nautilus.android.client.panel.api.AndroidCommConfig
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.EmailExistence

internal class EmailCodeSendAction(
    private val email: String,
    private val allowed: Boolean,
    private val model: AuthViewModel,
    private val config: AndroidCommConfig,
    private val controller: CaptchaController,
) : () -> Unit {
    override fun invoke() {
        if (isValidEmail(email) && allowed) {
            // Captcha use follows the config flag, and controller.run is handed over for the model
            // to call.
            model.sendEmailCode(
                email = email,
                enableCaptcha = config.isCaptchaEnable,
                runCaptcha = controller.run as suspend () -> String?,
                existence = EmailExistence.MustNotExist,
            )
        }
    }
}
