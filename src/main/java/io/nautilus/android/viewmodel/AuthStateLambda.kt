package io.nautilus.android.viewmodel

import io.nautilus.android.client.panel.auth.AuthState

// Pure mapping helpers used by view-model flow combinations.

/** Reports Unauthenticated while a sign-in request is still in progress. */
internal fun authStateFor(repositoryState: AuthState, uiState: AuthUiState): AuthState =
    if (repositoryState == AuthState.Authenticated && uiState.isBusy) AuthState.Unauthenticated
    else repositoryState

/**
 * A sign-in or registration in progress counts as busy.
 */
private val AuthUiState.isBusy: Boolean
    get() = loading || googleLoading || appleLoading || registerLoading
