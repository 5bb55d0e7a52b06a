package io.nautilus.android.viewmodel

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import io.nautilus.android.client.fault.toFault
import io.nautilus.android.client.log.AppLogType
import io.nautilus.android.client.log.recordFault
import io.nautilus.android.client.update.AppUpdate
import io.nautilus.android.update.UpdateCheckCoordinator
import io.nautilus.android.update.UpdateUiState
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The update flow as the shell and the tools tab see it: the coordinator's state, the update sheet
 * and the download dialog, and the download and install actions. The download runs on the
 * coordinator's scope, so it outlives the screens; the file is handed to the system installer
 * through the app's FileProvider ([context] is the application's).
 */
class UpdateViewModel(
    val coordinator: UpdateCheckCoordinator,
    val context: Context,
) : ViewModel() {
    val state: StateFlow<UpdateUiState> = coordinator.state

    private val mutableSheetOpen = MutableStateFlow(false)

    /** Whether the update sheet (progress, install) is open. */
    val sheetOpen: StateFlow<Boolean> = mutableSheetOpen.asStateFlow()

    private val mutableDialogUpdate = MutableStateFlow<AppUpdate?>(null)

    /** The update the download dialog offers, or null while the dialog is closed. */
    val dialogUpdate: StateFlow<AppUpdate?> = mutableDialogUpdate.asStateFlow()

    fun openSheet() {
        mutableSheetOpen.value = true
    }

    /** Closes the sheet and the dialog; a running download goes on. */
    fun dismissSheet() {
        mutableSheetOpen.value = false
        mutableDialogUpdate.value = null
    }

    /** Opens the download dialog on [update], as the changelog's "update now" does. */
    fun showDialog(update: AppUpdate) {
        mutableDialogUpdate.value = update
    }

    /**
     * Closes the dialog and downloads [update] to `nautilus-<versionCode>.apk` in the update
     * folder. Every other file there goes; a partial file of the same version stays, so the
     * download resumes where it stopped.
     */
    fun download(update: AppUpdate) {
        mutableDialogUpdate.value = null
        val updateDir = File(context.cacheDir, UPDATE_DIR)
        val apkFile = File(updateDir, "nautilus-${update.versionCode}.apk")
        val downloadJob = coordinator.downloadJob
        val current = state.value as? UpdateUiState.Downloading
        if (downloadJob != null && downloadJob.isActive && current?.update?.versionCode != update.versionCode) {
            coordinator.downloadGeneration += 1L
            downloadJob.cancel()
        }
        // A new download starts only when none is active; one of another version is cancelled
        // above. The generation is bumped first and passed to the job.
        if (downloadJob == null || !downloadJob.isActive) {
            updateDir.listFiles()?.filter { it != apkFile }?.forEach { it.deleteRecursively() }
            coordinator.downloadGeneration += 1L
            val generation = coordinator.downloadGeneration
            // Progress is published as 0 of the asset size before the job is launched.
            coordinator._state.value = UpdateUiState.Downloading(update, 0L, update.asset.size)
            coordinator.downloadJob = coordinator.scope.launch {
                downloadUpdate(coordinator, update, apkFile, generation, this)
            }
        }
    }

    /** Stops the download and offers the update again; the partial file stays for a resume. */
    fun cancelDownload() {
        val downloading = state.value as? UpdateUiState.Downloading ?: return
        // Bumped before the cancel, so progress still in flight cannot overwrite the new state.
        coordinator.downloadGeneration += 1L
        coordinator.downloadJob?.cancel()
        coordinator._state.value = UpdateUiState.Available(downloading.update)
    }

    /**
     * Installs the verified file. Without the install permission this opens the app's "install
     * unknown apps" settings instead; the user installs again once it is granted.
     */
    fun install() {
        if (state.value !is UpdateUiState.ReadyToInstall) return
        if (!context.packageManager.canRequestPackageInstalls()) {
            val settings = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.packageName))
            context.startActivity(settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else {
            openInstaller()
        }
    }

    /** Hands the verified file to the system installer through the app's FileProvider. */
    fun openInstaller() {
        val ready = state.value as? UpdateUiState.ReadyToInstall ?: return
        // The authority must match the FileProvider declared for this package, or
        // getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", ready.apk)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The URI is also set as clip data so the read grant in the flags applies to it.
        intent.clipData = ClipData.newRawUri("update", uri)
        context.startActivity(intent)
    }

    private companion object {
        /** The folder under the cache dir that the FileProvider shares (res/xml/file_paths.xml). */
        const val UPDATE_DIR = "update"
    }
}

/**
 * 下载更新到 [target]，下载过程中回报进度，完成后置可安装态。
 */
suspend fun downloadUpdate(
    coordinator: UpdateCheckCoordinator,
    update: AppUpdate,
    target: File,
    generation: Long,
    scope: CoroutineScope,
) {
    try {
        coordinator.downloader.download(update, target) { downloaded, total ->
            // 仍是本次下载且协程未取消时才报进度
            if (coordinator.downloadGeneration == generation && scope.isActive) {
                coordinator._state.value = UpdateUiState.Downloading(update, downloaded, total)
            }
        }
        // 写完：仍是本次下载且协程未取消 → 置可安装
        if (coordinator.downloadGeneration == generation && scope.isActive) {
            coordinator._state.value = UpdateUiState.ReadyToInstall(update, target)
        }
    } catch (ce: CancellationException) { throw ce } catch (t: Throwable) {
        // 协程已取消时转为取消异常上抛；否则记录故障并置失败态
        if (!scope.isActive) {
            // Rethrow as cancellation, keeping the original error as its cause, so a cancelled
            // download is not shown as Failed.
            throw CancellationException("update download cancelled").apply { initCause(t) }
        }
        val fault = t.toFault()
        coordinator.appLog.recordFault(AppLogType.SYS, "更新下载失败", fault, t)
        coordinator._state.value = UpdateUiState.Failed(fault)
    }
}
