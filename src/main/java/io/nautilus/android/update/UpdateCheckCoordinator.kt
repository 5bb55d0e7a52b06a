/*
 * Runs update checks against the repository and publishes the outcome as a StateFlow of
 * UpdateUiState. checkLock guards checkInFlight and manualCheckRequested, so only one caller at a
 * time claims the check. Each entry point releases that claim in a finally block. A check never
 * overwrites state while a download job is active or Downloading or ReadyToInstall is shown, and
 * it tests this both before and after the network call. A quiet check drops its failure unless a
 * manual check was requested meanwhile.
 */
package io.nautilus.android.update

import android.os.Build

import io.nautilus.android.client.fault.toFault
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.log.AppLogType
import io.nautilus.android.client.log.recordFault
import io.nautilus.android.client.update.RealAppUpdateDownloader
import io.nautilus.android.client.update.RealAppUpdateRepository
import io.nautilus.android.client.update.UpdateCheck

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UpdateCheckCoordinator(
    private val repository: RealAppUpdateRepository,
    val downloader: RealAppUpdateDownloader,
    val appLog: AppLog,
) {
    /**
     * Created on first access. SupervisorJob keeps one failing child from cancelling its siblings.
     */
    val scope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Default) }

    /**
     * A public mutable backing flow that starts Idle; state is its read-only view.
     */
    val _state = MutableStateFlow<UpdateUiState>(UpdateUiState.Idle)
    val state: StateFlow<UpdateUiState> = _state.asStateFlow()

    val checkLock = Any()

    var foregroundJob: Job? = null
    var downloadJob: Job? = null
    var downloadGeneration: Long = 0
    /**
     * True while a check holds the slot. runScheduledCheck sets it under checkLock, or the manual
     * caller does, and releaseCheck clears it.
     */
    var checkInFlight = false
    /**
     * Consumed by checkOnce, which clears it on any success and on a quiet failure.
     */
    var manualCheckRequested = false

    suspend fun runScheduledCheck() {
        val shouldRun =
            synchronized(checkLock) {
                // The test and the claim happen together under the lock, so two concurrent callers
                // cannot both start a check. The check is also skipped during a download.
                if (checkInFlight || isDownloadState()) {
                    false
                } else {
                    checkInFlight = true
                    true
                }
            }
        if (!shouldRun) return

        // Release runs in finally, so a check that throws or is cancelled does not leave
        // checkInFlight stuck at true and block every later check.
        try {
            checkOnce(quiet = true)
        } finally {
            releaseCheck()
        }
    }

    /** The quiet check at process start; the application launches it on [scope] as [foregroundJob]. */
    suspend fun checkForeground() = runScheduledCheck()

    /**
     * The manual check, once its caller (UpdateDetailsOpener) has claimed [checkInFlight], set
     * [manualCheckRequested] and shown Checking: the quiet path then reports a failure once and
     * clears the request either way.
     */
    suspend fun runCheck() {
        try {
            checkOnce(quiet = true)
        } finally {
            releaseCheck()
        }
    }

    suspend fun checkOnce(quiet: Boolean) {
        // Returns before touching state if a download is underway. Only a non-quiet call shows
        // Checking.
        if (isDownloadState()) return
        if (!quiet) _state.value = UpdateUiState.Checking

        val result =
            runCatching {
                repository.check(currentAbis = Build.SUPPORTED_ABIS.toList())
            }

        result.getOrNull()?.let { updateCheck ->
            synchronized(checkLock) { manualCheckRequested = false }
            // Tested again after the suspending call, so a download that started meanwhile keeps
            // its state.
            if (isDownloadState()) return
            _state.value =
                when (updateCheck) {
                    is UpdateCheck.Available -> UpdateUiState.Available(updateCheck.update)
                    else -> UpdateUiState.UpToDate
                }
        }

        result.exceptionOrNull()?.let { throwable ->
            // A quiet check only reports failures when a manual check was requested meanwhile.
            if (quiet &&
                !synchronized(checkLock) {
                    val requested = manualCheckRequested
                    manualCheckRequested = false
                    requested
                }
            ) {
                return
            }
            // A download that started during the failed call also suppresses the failure.
            if (isDownloadState()) return
            val fault = throwable.toFault()
            appLog.recordFault(AppLogType.SYS, "更新检查失败", fault, throwable)
            _state.value = UpdateUiState.Failed(fault)
        }
    }

    /**
     * Any one of three signals counts: an active download job, or state showing Downloading or
     * ReadyToInstall.
     */
    fun isDownloadState(): Boolean =
        downloadJob?.isActive == true ||
            _state.value is UpdateUiState.Downloading ||
            _state.value is UpdateUiState.ReadyToInstall

    fun releaseCheck() {
        // Clears only the in-flight flag and leaves manualCheckRequested for checkOnce to consume.
        synchronized(checkLock) { checkInFlight = false }
    }
}
