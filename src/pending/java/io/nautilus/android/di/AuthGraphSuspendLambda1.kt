/*
 * Packs a set of short suspend bodies, each a single call into an auth, settings, text-selection
 * or VPN-service object, into one suspend () -> Any? type that a caller can pass around as a plain
 * lambda. The constructor's classId picks the body, and target is the object that body casts and
 * calls. invoke builds a new instance with the same target and a classId in 0..10, then
 * invokeSuspend switches on it. Eight of the eleven bodies return Unit, while bodies 4, 6 and 7
 * return the call's own result; a target of the wrong type fails with ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.nautilus.android.di

import android.util.Log
import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import dagger.internal.Provider
import io.nautilus.android.client.panel.api.AndroidPanelApi
import io.nautilus.android.client.panel.auth.DefaultAuthRepository
import io.nautilus.android.client.panel.auth.DeviceMetaProvider
import io.nautilus.android.client.panel.nodes.NodeSelectionRepository
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync
import io.nautilus.android.client.settings.OrphanSettingsCleanup
import io.nautilus.android.service.NautilusVpnService
import kotlin.jvm.internal.Ref

internal class AuthGraphSuspendLambda1(
    private val classId: Int,
    private val target: Any,
) : suspend () -> Any? {
    // Each classId selects one body; every call runs it on a fresh instance.
    override suspend fun invoke(): Any? =
        when (classId) {
            // Any classId outside 0..9 falls to the else branch and runs as 10, which
            // invokeSuspend also handles in its else body, so classId 42 behaves exactly like 10.
            0 -> AuthGraphSuspendLambda1(0, target).invokeSuspend()
            1 ->
                AuthGraphSuspendLambda1(1, target).invokeSuspend()
            2 ->
                AuthGraphSuspendLambda1(2, target).invokeSuspend()
            3 ->
                AuthGraphSuspendLambda1(3, target).invokeSuspend()
            4 ->
                AuthGraphSuspendLambda1(4, target).invokeSuspend()
            5 ->
                AuthGraphSuspendLambda1(5, target).invokeSuspend()
            6 ->
                AuthGraphSuspendLambda1(6, target).invokeSuspend()
            7 ->
                AuthGraphSuspendLambda1(7, target).invokeSuspend()
            8 ->
                AuthGraphSuspendLambda1(8, target).invokeSuspend()
            9 ->
                AuthGraphSuspendLambda1(9, target).invokeSuspend()
            else ->
                AuthGraphSuspendLambda1(10, target).invokeSuspend()
        }

    /**
     * Switches on the same classId; the local sync is assigned only in case 0.
     */
    private suspend fun invokeSuspend(): Any? {
        val sync: DefaultSubscriptionSync
        when (classId) {
            0 -> {
                try {
                    // The provider lookup sits inside the try, so a failing lookup is discarded
                    // along with a failing bootstrap, and the caller still gets Unit.
                    sync = (target as Provider<*>).get() as DefaultSubscriptionSync
                    sync.bootstrap()
                } catch (ignored: Throwable) {
                }
                return Unit
            }
            1 -> {
                val result =
                    (target as SelectionManager).getContextTextAndSelection()
                // A null result means there is no selection context, and nothing is shown.
                if (result != null) {
                    val plainText = result.component1() as AnnotatedString
                    val selection = result.component2() as TextRange
                    target.platformSelectionBehaviors
                        ?.onShowContextMenuOrSelectionToolbar(
                            plainText,
                            selection,
                        )
                }
                return Unit
            }
            2 -> {
                val sync2 = target as TextFieldSelectionManager
                sync2.updateClipboardEntry()
                val selectionSnapshot =
                    sync2.getContextTextAndSelection()
                if (selectionSnapshot != null) {
                    val text = selectionSnapshot.component1() as String
                    val selection = selectionSnapshot.component2() as TextRange
                    sync2.platformSelectionBehaviors
                        ?.onShowContextMenuOrSelectionToolbar(
                            text,
                            selection,
                        )
                }
                // The flag is set whenever this body runs, even when no selection snapshot was
                // found.
                sync2.textToolbarShownViaProvider = true
                return Unit
            }
            3 -> {
                // Receiver check only; no suspending work is done here.
                target as OrphanSettingsCleanup
                return Unit
            }
            4 -> {
                // Hands off to the target suspend function and returns whatever it yields; this
                // body adds only the cast.
                @Suppress("UNCHECKED_CAST")
                return (target as suspend () -> Any?).invoke()
            }
            // If the ObjectRef element is still null, an UninitializedPropertyAccessException
            // naming repo is thrown before onAuthExpired can run.
            5 -> {
                (
                    (target as Ref.ObjectRef<*>).element as DefaultAuthRepository?
                        ?: throw UninitializedPropertyAccessException(
                            "lateinit property repo has not been initialized",
                        )
                ).onAuthExpired()
                return Unit
            }
            6 -> {
                // Returns the getServers result unchanged, not Unit.
                return (target as AndroidPanelApi).getServers()
            }
            7 -> {
                // Calls get() on each run and returns only its deviceUuid.
                return (target as DeviceMetaProvider).get().deviceUuid
            }
            8 -> {
                (target as AuthGraph).repository.clearLocalSession()
                return Unit
            }
            9 -> {
                (target as NodeSelectionRepository).refreshRates(true)
                return Unit
            }
            else -> {
                // ensureInstalled yields a Result, so a failure is only logged as a warning and
                // never reaches the caller, which gets Unit either way.
                val installResult =
                    (target as NautilusVpnService).ruleAssets.ensureInstalled()
                val error = installResult.exceptionOrNull()
                if (error != null) {
                    Log.w("NautilusVpnService", "rule assets install failed", error)
                }
                return Unit
            }
        }
    }
}
