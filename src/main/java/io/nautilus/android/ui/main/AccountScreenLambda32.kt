/*
 * Calls function with state's current value, read at click time rather than at construction.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState

internal class AccountScreenLambda32(
    private val function: (String) -> Unit,
    private val state: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        function(state.value)
    }
}
