/*
 * Works as a callback for app faults. It launches a coroutine in the held scope, hands the fault,
 * snackbar host and context to notify, and returns without waiting for it.
 */
package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import io.nautilus.android.client.fault.AppFault
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FaultNotifier(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
) : (AppFault) -> Unit {
    override fun invoke(fault: AppFault) {
        scope.launch { notify(scope, snackbarHostState, context, fault) }
    }
}
