package io.nautilus.android.viewmodel

import io.nautilus.android.ui.components.UiText

/**
 * Verification of a new device after login, either by password or by an e-mail code with a
 * resend cooldown.
 */
sealed interface DeviceVerifyState {
    data class Password(
        val uuid: String,
        val error: UiText?,
        val busy: Boolean,
    ) : DeviceVerifyState

    /**
     * The resend cooldown is held in whole seconds, with its own busy and error fields.
     */
    data class EmailCode(
        val uuid: String,
        val cooldownSeconds: Int,
        val error: UiText?,
        val busy: Boolean,
        val arm: Int,
    ) : DeviceVerifyState
}
