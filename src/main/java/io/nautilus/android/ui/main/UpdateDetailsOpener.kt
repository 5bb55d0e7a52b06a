/*
 * Acts as a click handler: if an update is already known, it opens the update dialog; otherwise it
 * asks the update coordinator for a manual check. The coordinator's check flags are decided under
 * checkLock. Moving to Checking and launching runCheck for a new check happen after the lock is
 * released. The manual-check state records whether the request was accepted.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState
import io.nautilus.android.client.update.AppUpdate
import io.nautilus.android.update.UpdateUiState
import io.nautilus.android.viewmodel.UpdateViewModel
import kotlinx.coroutines.launch

internal class UpdateDetailsOpener(
    private val currentUpdate: AppUpdate?,
    private val updateViewModel: UpdateViewModel,
    private val updateDialogVisible: MutableState<Boolean>,
    private val manualUpdateCheck: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // currentUpdate is captured at construction, so an update found later is not seen by this
        // instance.
        if (currentUpdate != null) {
            updateDialogVisible.value = true
        } else {
            val coordinator = updateViewModel.coordinator
            var startCheck = false
            // A manual check joins the one in flight or starts a new one; none is accepted during a download.
            val accepted = synchronized(coordinator.checkLock) {
                when {
                    coordinator.isDownloadState() -> false
                    coordinator.checkInFlight -> {
                        coordinator.manualCheckRequested = true
                        coordinator._state.value = UpdateUiState.Checking
                        true
                    }
                    else -> {
                        coordinator.checkInFlight = true
                        coordinator.manualCheckRequested = true
                        startCheck = true
                        true
                    }
                }
            }
            // Only the call that claimed checkInFlight launches runCheck; a second call while the
            // flag is set takes the join branch instead.
            if (startCheck) {
                coordinator._state.value = UpdateUiState.Checking
                coordinator.scope.launch { coordinator.runCheck() }
            }
            // False only when a download was in progress.
            manualUpdateCheck.value = accepted
        }
    }
}
