/*
 * Renders either AuthScreen or RegisterForm with the stored model, config and callback. classId 0
 * picks AuthScreen and any other value picks RegisterForm.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags
import io.nautilus.android.client.panel.api.AndroidCommConfig
import io.nautilus.android.viewmodel.AuthViewModel

class AuthContentSlot(
    private val model: AuthViewModel,
    private val config: AndroidCommConfig,
    private val function: () -> Unit,
    @Suppress("UNUSED_PARAMETER") flags: Int,
    private val classId: Int
) : (GapComposer, Int) -> Unit {
    override operator fun invoke(composer: GapComposer, changed: Int) {
        when (classId) {
            // The changed argument is ignored and updateChangedFlags(1) is passed instead.
            0 -> AuthScreen(model, config, function, composer, updateChangedFlags(1))
            else -> RegisterForm(model, config, function, composer, updateChangedFlags(1))
        }
    }
}
