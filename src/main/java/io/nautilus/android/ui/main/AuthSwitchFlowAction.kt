/*
 * Runs switchFlow on the shared model and state, passing "login" when classId is 0 or 1 and
 * "forgot" for any other classId.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState
import io.nautilus.android.viewmodel.AuthViewModel

class AuthSwitchFlowAction(
    private val model: AuthViewModel,
    private val state: MutableState<String>,
    private val classId: Int
) : () -> Unit {
    override operator fun invoke() {
        when (classId) {
            0, 1 -> switchFlow(model, state, "login")
            else -> switchFlow(model, state, "forgot")
        }
    }
}
