/*
 * The startup phases: still loading, ready with the comm config, or failed with a fault, an
 * optional code and a retrying flag.
 */
package io.nautilus.android.viewmodel

import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.panel.api.AndroidCommConfig

sealed interface BootState {
    data object Loading : BootState

    data class Ready(val config: AndroidCommConfig) : BootState

    data class Error(val fault: AppFault, val code: String?, val retrying: Boolean) : BootState
}
