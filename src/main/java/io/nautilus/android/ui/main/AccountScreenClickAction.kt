package io.nautilus.android.ui.main

import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.viewmodel.AccountViewModel
import io.nautilus.android.viewmodel.DevicesUiState
import io.nautilus.android.viewmodel.retryDevices
import kotlinx.coroutines.launch

/**
 * Click handlers for the account screen. The retry branch marks the devices
 * error as retrying and clears the resolved panel endpoint after a network or
 * service fault before loading again.
 */
internal class AccountScreenClickAction(
    private val model: AccountViewModel,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        // Ids 0 and 1 both clear _verify. The retry branch does nothing unless devices are
        // currently in Error.
        when (classId) {
            0, 1 -> model._verify.value = null
            2 -> model.viewModelScope.launch { model.load(background = false) }
            else ->
                (model._devices.value as? DevicesUiState.Error)?.let { current ->
                    if (current.fault == AppFault.Network || current.fault == AppFault.ServiceUnavailable) {
                        // Only network and service faults drop the resolved endpoint. Other faults
                        // keep it for the retry.
                        PanelEndpoints.resolved = null
                    }
                    // Keeps the same fault but sets the retrying flag, so the error stays shown
                    // while the reload runs.
                    model._devices.value = DevicesUiState.Error(
                        current.fault,
                        true,
                    )
                    model.viewModelScope.launch { retryDevices(model) }
                }
        }
    }
}
