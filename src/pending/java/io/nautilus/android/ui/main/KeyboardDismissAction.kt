/*
 * A keyboard-action handler that hides the software keyboard when a controller exists and then
 * clears focus through the focus owner. The runner argument is never read, and every classId does
 * the same.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.text.KeyboardActionRunner
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.platform.SoftwareKeyboardController

class KeyboardDismissAction(
    private val controller: SoftwareKeyboardController?,
    private val owner: FocusOwner,
    private val classId: Int
) : Function1<KeyboardActionRunner, Unit> {
    override fun invoke(runner: KeyboardActionRunner) {
        when (classId) {
            0 -> {
                controller?.hide()
                owner.clearFocus()
            }
            else -> {
                controller?.hide()
                owner.clearFocus()
            }
        }
    }
}
