/*
 * Models the update flow as a closed set of states for exhaustive UI matching; variants carry the
 * AppUpdate, byte progress, the apk file or an AppFault.
 */
package io.nautilus.android.update

import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.update.AppUpdate
import java.io.File

/**
 * UI-facing projection of the update flow.
 */
sealed interface UpdateUiState {
    data object Idle : UpdateUiState

    data object Checking : UpdateUiState

    data object UpToDate : UpdateUiState

    data class Available(val update: AppUpdate) : UpdateUiState

    /**
     * Byte counts give a progress fraction, e.g. 512 of 2048 is 25%.
     */
    data class Downloading(
        val update: AppUpdate,
        val downloadedBytes: Long,
        val totalBytes: Long,
    ) : UpdateUiState

    data class ReadyToInstall(val update: AppUpdate, val apk: File) : UpdateUiState

    data class Failed(val fault: AppFault) : UpdateUiState
}
