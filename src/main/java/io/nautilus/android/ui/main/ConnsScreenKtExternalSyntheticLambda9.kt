/*
 * Packs several zero-argument screen actions into one Function0. The primary constructor stores up
 * to five captured values and a selector, and invoke casts the slots back to the types that its
 * branch expects. Selector 0 closes all connections and reports it, selector 1 pushes new
 * parameters to a popup, and any other value runs the logout sequence.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupLayout
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.viewModelScope
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.ConnsViewModel
import io.nautilus.android.viewmodel.logout
import kotlinx.coroutines.launch
import org.xflash.android.R

/**
 * Function object shared by several lambdas: [classId] selects the body that [invoke] runs,
 * the captured values are held in [first] to [fifth].
 */
@Suppress("UNCHECKED_CAST")
class ConnsScreenKtExternalSyntheticLambda9(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val classId: Int,
) : Function0<Any?> {

    /**
     * Selects the logout branch (2) and moves the call-site arguments into the slots that branch
     * reads, so onLogout lands in first and uiState in fourth.
     */
    constructor(
        uiState: MutableState<*>,
        onLogout: Function0<*>,
        model: AuthViewModel,
        visibleState: MutableState<*>,
        transitionState: MutableState<*>,
    ) : this(onLogout, model, transitionState, uiState, visibleState, 2)

    override fun invoke(): Any? {
        return when (classId) {
            // Branch 0 closes all connections first, then reports a localized confirmation through
            // onMessage.
            0 -> {
                val model = first as ConnsViewModel
                val onMessage = second as Function1<Any?, Any?>
                val context = third as Context
                val sourceState = fourth as MutableState<*>
                val targetState = fifth as MutableState<Any?>
                model.closeAll()
                val string = context.getString(R.string.conns_closed_all)
                onMessage.invoke(string)
                // Copies the number in sourceState into targetState as a Long; a value that is not
                // a Number throws ClassCastException.
                targetState.value = (sourceState.value as Number).toLong()
                Unit
            }
            // Branch 1 forwards the four captured values unchanged to updateParameters on the
            // popup.
            1 -> {
                (first as PopupLayout)
                    .updateParameters(
                        second as Function0<Unit>?, third as PopupProperties, fourth as String,
                        fifth as LayoutDirection
                    )
                Unit
            }
            else -> {
                // Every selector other than 0 and 1 runs this logout sequence.
                val uiState = fourth as MutableState<Any?>
                val onLogout = first as Function0<*>
                val model = second as AuthViewModel
                val visibleState = fifth as MutableState<Any?>
                val transitionState = third as MutableState<Any?>
                val value = uiState.value as AndroidUiState
                // The three flags in the UI state are cleared before anything else, so the screen
                // changes at once while the logout coroutine is still running.
                uiState.value = value.copy(false, false, false)
                onLogout.invoke()
                // logout runs in the view model's scope, so it continues after this callback
                // returns and is cancelled only with the view model.
                model.viewModelScope.launch { model.logout() }
                visibleState.value = false
                transitionState.value = AuthTransitionKind.LOGOUT
                Unit
            }
        }
    }
}
