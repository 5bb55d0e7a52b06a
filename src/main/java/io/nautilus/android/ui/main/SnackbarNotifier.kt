/*
 * Serves as a (String) -> Unit callback that forwards each message, with the held scope and
 * snackbar host, to nautilusAppNotify.
 */
package io.nautilus.android.ui.main

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class SnackbarNotifier(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (String) -> Unit {
    override fun invoke(message: String) {
        nautilusAppNotify(scope, snackbarHostState, message)
    }
}
