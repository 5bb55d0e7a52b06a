/*
 * Models the client core's lifecycle as a sealed set of four stateless phases, plus an Error case
 * that carries an AppFault and optional detail text.
 */
package io.nautilus.android.client

import io.nautilus.android.client.fault.AppFault

sealed interface CoreState {
    data object Stopped : CoreState
    data object Starting : CoreState
    data object Running : CoreState
    data object Standby : CoreState
    data class Error(val fault: AppFault, val detail: String?) : CoreState
}
