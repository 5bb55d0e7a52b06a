/*
 * Acts as a one-argument callback bound to a single MutableState, with classId choosing how the
 * argument is applied. Most cases cast the argument to the expected type and store it. Some cases
 * instead read a function out of the state and call it, or derive the stored value from the
 * argument. A wrong argument type makes the cast throw.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.text.modifiers.TextAnnotatedStringNode.TextSubstitutionValue
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusStateImpl
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.window.`AndroidPopup_androidKt$Popup$lambda$3$0$$inlined$onDispose$1`

class StateSetter(
    private val state: MutableState<Any?>,
    private val classId: Int
) : Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(param: Any?): Any = when (classId) {
        0    -> { state.value = param as String }
        // Here the state holds a function rather than data, and the result of calling it with the
        // float is returned.
        1    -> (state.value as (Float) -> Float)(param as Float)
        // Stores the substitution text while it is showing, otherwise the original text.
        2    -> { val tss = param as TextSubstitutionValue; state.value = if (tss.isShowingSubstitution) tss.substitution else tss.original }
        3    -> {
            if (state != null) state.value = param as List<*>
            Unit
        }
        // Returns a newly built object wrapping the state and does not write to it.
        4    -> `AndroidPopup_androidKt$Popup$lambda$3$0$$inlined$onDispose$1`(5, state)
        // Forwards the offset to the handler held in the state, leaving the state unchanged.
        5    -> (state.value as (Offset) -> Unit).invoke(param as Offset)
        6    -> { state.value = param as LayoutCoordinates }
        7    -> { state.value = param as LayoutCoordinates }
        8    -> { state.value = param as LayoutCoordinates }
        9    -> { state.value = param as String }
        10   -> { state.value = param as String }
        11   -> { state.value = param as String }
        12   -> { state.value = param as String }
        13   -> { state.value = param as Boolean }
        14   -> { state.value = (param as FocusStateImpl).isFocused }
        15   -> { state.value = param as String }
        // Stores the negation, so true becomes false.
        16   -> { state.value = !(param as Boolean) }
        17   -> { state.value = param as String }
        18   -> { state.value = param as Int }
        19   -> { state.value = param as String }
        20   -> { state.value = param as String }
        21   -> { state.value = param as String }
        else -> { state.value = param as String }
    }
}
