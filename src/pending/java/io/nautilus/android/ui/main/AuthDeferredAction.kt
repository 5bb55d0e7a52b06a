/*
 * Runs one of three deferred actions chosen by classId, with inputs held in six untyped slots and
 * cast when invoked. One action raises a busy flag and launches a node selection coroutine.
 * Another refreshes a SaveableHolder and re-registers it when its registry or key changed. The
 * last builds a confirmation spec for closing all connections and stores it in a state.
 */
package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableHolder
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.Saver
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.ConnsViewModel
import io.nautilus.android.viewmodel.NodesViewModelSelect
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.xflash.android.R

class AuthDeferredAction(
    private val arg0: Any?,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val arg4: Any?,
    private val arg5: Any?,
    private val classId: Int,
) : () -> Unit {
    /**
     * This constructor always yields classId 2, the else branch, and reorders its inputs so arg0
     * holds the model, arg1 the first state, arg2 the context and arg3 the function.
     */
    constructor(
        context: Context,
        model: ConnsViewModel,
        function: (Any?) -> Unit,
        state: MutableState<Any?>,
        state1: MutableState<Any?>,
        state2: MutableState<ConfirmSpec?>
    ) : this(model, state, context, function, state1, state2, 2)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (classId) {
            0 -> {
                val scope = arg0 as CoroutineScope
                val ms = arg1 as MutableState<Boolean>
                val context = arg2 as Context
                val email = arg3 as String
                val model = arg4 as AuthViewModel
                val onSuccess = arg5 as () -> Unit
                // The busy flag is set before launching, and the coroutine receives the same
                // state.
                ms.value = true
                scope.launch(block = NodesViewModelSelect(context, email, model, onSuccess, ms, null))
            }
            1 -> {
                val saveableHolder = arg0 as SaveableHolder<Any?>
                val saver = arg1 as Saver<Any?, Any>
                val registry = arg2 as SaveableStateRegistry?
                val key = arg3 as String
                val value = arg4
                val inputs = arg5 as Array<Any?>

                val registry1 = saveableHolder.registry
                var changed   = false
                // The registry is compared by reference and the key by equality; either change
                // marks the holder for re-registration.
                if (registry1 !== registry) {
                    changed = true
                    saveableHolder.registry = registry
                }
                if (saveableHolder.key != key) {
                    changed = true
                    saveableHolder.key = key
                }
                // The saver, value and inputs are replaced every time, whether or not anything
                // changed.
                saveableHolder.saver  = saver
                saveableHolder.value  = value
                saveableHolder.inputs = inputs
                saveableHolder.entry?.let {
                    // Re-registration happens only when an entry already exists and the registry
                    // or key changed; a holder with no entry just keeps the new fields.
                    if (changed) {
                        it.unregister()
                        saveableHolder.entry = null
                        saveableHolder.register()
                    }
                }
            }
            else -> {
                val connsViewModel = arg0 as ConnsViewModel
                val confirmState = arg1 as MutableState<Any?>
                val closeAll = arg3 as (Any?) -> Unit
                val adminBlocked = arg4 as MutableState<Any?>
                val confirmTa = arg5 as MutableState<ConfirmSpec?>
                val context = arg2 as Context
                // The title, message and button labels come from string resources, and the confirm
                // callback gets the model, closeAll, context and both states.
                confirmTa.value = ConfirmSpec(
                    Objects.requireNonNull(context.getString(R.string.conns_close_all_title)),
                    Objects.requireNonNull(context.getString(R.string.conns_close_all_message)),
                    Objects.requireNonNull(context.getString(R.string.conns_close)),
                    Objects.requireNonNull(context.getString(R.string.common_cancel)),
                    ConnsScreenLambda9(connsViewModel,
                        closeAll, context, confirmState, adminBlocked, 0),
                    false,
                )
            }
        }
    }
}
