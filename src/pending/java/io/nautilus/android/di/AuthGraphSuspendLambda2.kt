/*
 * Holds a second set of bodies with the same dispatch shape as AuthGraphSuspendLambda1, for
 * classIds 0..3, where any other id runs as 3. Here invokeSuspend does not suspend, so each body
 * runs to completion inside invoke, and every body returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.nautilus.android.di

import android.util.Log
import androidx.compose.animation.core.Animatable
import dagger.internal.Provider
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.ffi.Envelope
import io.nautilus.android.client.ffi.NautilusFfi
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync
import io.nautilus.android.viewmodel.UserInfoRefreshSignal

internal class AuthGraphSuspendLambda2(
    private val classId: Int,
    private val target: Any,
) : suspend () -> Any? {
    // Each classId selects one body; every call runs it on a fresh instance.
    override suspend fun invoke(): Any? =
        when (classId) {
            0 ->
                AuthGraphSuspendLambda2(0, target).invokeSuspend()
            1 ->
                AuthGraphSuspendLambda2(1, target).invokeSuspend()
            2 ->
                AuthGraphSuspendLambda2(2, target).invokeSuspend()
            else ->
                AuthGraphSuspendLambda2(3, target).invokeSuspend()
        }

    private fun invokeSuspend(): Any? {
        when (classId) {
            0 -> {
                // As with bootstrap, any Throwable from the provider lookup or from onLogout is
                // discarded.
                try {
                    (
                        (target as Provider<*>).get() as DefaultSubscriptionSync
                    ).onLogout()
                } catch (ignored: Throwable) {
                }
                return Unit
            }
            1 -> {
                (target as Animatable<*, *>).endAnimation()
                return Unit
            }
            2 -> {
                val sync = target as RealNautilusClient
                // The native stop and the envelope check are both inside runCatching, so a non-OK
                // envelope or a native exception becomes a logged warning instead of a thrown
                // error.
                val rc = runCatching {
                    val raw = NautilusFfi.nativeStop()
                    Envelope.checkOk(raw)
                }
                val error = rc.exceptionOrNull()
                if (error != null) {
                    Log.w("NautilusClient", "stop failed", error)
                }
                // Stopped is published even when stopping failed, so listeners see the state
                // change every time this body runs.
                sync.bus.publish(CoreState.Stopped)
                return Unit
            }
            else -> {
                (
                    target as UserInfoRefreshSignal
                )._events.tryEmit(Unit)
                // Whatever tryEmit returns is discarded, and this body returns Unit regardless.
                return Unit
            }
        }
    }
}
