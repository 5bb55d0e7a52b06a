/*
 * Holds the immutable state of the sign-in screens: one loading flag per action, a code cooldown,
 * reset success and an error.
 */
package io.nautilus.android.viewmodel

import io.nautilus.android.ui.components.UiText

data class AuthUiState(
    val loading: Boolean = false,
    val googleLoading: Boolean = false,
    val appleLoading: Boolean = false,
    val sendingCode: Boolean = false,
    val registerLoading: Boolean = false,
    val resetLoading: Boolean = false,
    val codeCooldownSeconds: Int = 0,
    val resetSuccess: Boolean = false,
    val error: UiText? = null,
    val errorNonce: Int = 0,
)
