package io.nautilus.android.client.panel.subscription

import io.nautilus.android.client.panel.auth.AuthState

/**
 * The session change from [previous] to [current]: signing in from the start's [AuthState.Unknown]
 * is a restored session ([SessionEdge.Resume]), from signed out a fresh login.
 */
fun sessionEdge(previous: AuthState, current: AuthState): SessionEdge = when {
    previous == current -> SessionEdge.None
    current == AuthState.Authenticated ->
        if (previous == AuthState.Unknown) SessionEdge.Resume else SessionEdge.FreshLogin
    previous == AuthState.Authenticated -> SessionEdge.SignedOut
    else -> SessionEdge.None
}
