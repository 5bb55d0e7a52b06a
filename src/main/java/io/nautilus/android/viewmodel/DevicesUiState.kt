/*
 * Models the device-management screen as loading, a loaded device list with its limit, or an error
 * holding the fault and whether a retry is running.
 */
package io.nautilus.android.viewmodel

import io.nautilus.android.client.fault.AppFault

/** Device-management list state. */
sealed interface DevicesUiState {
    data object Loading : DevicesUiState

    class Loaded(
        val limit: Int,
        val devices: List<io.nautilus.android.client.panel.api.DeviceInfo>,
    ) : DevicesUiState {
        /**
         * Compares devices and limit by value, so two Loaded states with equal contents are equal;
         * hashCode uses the same two fields to stay consistent.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Loaded) return false
            if (devices != other.devices) return false
            return limit == other.limit
        }

        override fun hashCode(): Int = devices.hashCode() * 31 + limit.hashCode()

        override fun toString(): String = "Loaded(devices=$devices, limit=$limit)"
    }

    data class Error(
        val fault: AppFault,
        val retrying: Boolean,
    ) : DevicesUiState
}
