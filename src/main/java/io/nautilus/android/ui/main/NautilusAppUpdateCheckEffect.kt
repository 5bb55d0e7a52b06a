/*
 * Reacts to a manual update check by reading the current update state and, once it settles,
 * clearing the manual flag and reporting the result through a dialog or a snackbar.
 */
package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.nautilus.android.update.UpdateUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.xflash.android.R

class NautilusAppUpdateCheckEffect(
    private val context: Context,
    private val manualUpdateCheck: MutableState<Boolean>,
    private val updateState: State<UpdateUiState>,
    private val updateDialogVisible: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(p1: CoroutineScope) {
            // Automatic update state changes reach no dialog or snackbar unless a manual check was
            // requested.
            if (!manualUpdateCheck.value) return
            when (val state = updateState.value) {
              // Unsettled states leave the flag set, so a later call after the state changes still
              // reports the result.
              UpdateUiState.Idle,
              UpdateUiState.Checking,
              is UpdateUiState.Downloading,
              is UpdateUiState.ReadyToInstall,
              -> Unit
              is UpdateUiState.Available -> {
                manualUpdateCheck.value = false
                updateDialogVisible.value = true
              }
              UpdateUiState.UpToDate -> {
                manualUpdateCheck.value = false
                nautilusAppNotify(scope, snackbarHostState,
                  context.getString(R.string.tools_up_to_date_fmt, "0.4.14")
                )
              }
              is UpdateUiState.Failed -> {
                manualUpdateCheck.value = false
                // The failure snackbar runs in a new coroutine on scope, so this call returns
                // without waiting for it.
                scope.launch { showUpdateFailure(snackbarHostState, state.fault, context) }
              }
            }
  }
}
