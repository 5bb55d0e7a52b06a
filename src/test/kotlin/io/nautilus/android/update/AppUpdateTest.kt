package io.nautilus.android.update

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.pointAppAt
import io.nautilus.android.client.update.AppUpdate
import io.nautilus.android.client.update.RealAppUpdateDownloader
import io.nautilus.android.client.update.RealAppUpdateRepository
import io.nautilus.android.ui.main.UpdateDetailsOpener
import io.nautilus.android.viewmodel.UpdateViewModel
import java.io.File
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PanelStub

/** Update check, download and install through the coordinator and [UpdateViewModel] against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val coordinator = UpdateCheckCoordinator(
        RealAppUpdateRepository(context, OkHttpClient()),
        RealAppUpdateDownloader(OkHttpClient()),
        AppLog(),
    )
    private val model = UpdateViewModel(coordinator, context)
    private val apk get() = File(context.cacheDir, "update/nautilus-415.apk")

    @Before
    fun pointAtStandIn() = pointAppAt(panel)

    @After
    fun stop() {
        coordinator.scope.cancel()
        panel.close()
    }

    /** The check at process start, launched as the application launches it. */
    private fun checkAtStart(): UpdateUiState = runBlocking {
        coordinator.foregroundJob = coordinator.scope.launch { coordinator.checkForeground() }
        coordinator.foregroundJob?.join()
        coordinator.state.value
    }

    /** The check the user asks for (the tools row with no update known yet). */
    private fun checkByHand(): UpdateUiState = runBlocking {
        val manualCheck = mutableStateOf(false)
        UpdateDetailsOpener(null, model, mutableStateOf(false), manualCheck).invoke()
        assertTrue(manualCheck.value)
        withTimeout(10_000) { coordinator.state.first { it != UpdateUiState.Checking } }
    }

    private fun download(update: AppUpdate): UpdateUiState = runBlocking {
        model.download(update)
        coordinator.downloadJob?.join()
        coordinator.state.value
    }

    private fun availableUpdate() = (checkAtStart() as UpdateUiState.Available).update

    @Test
    fun theStartCheckFindsTheNewerVersion() {
        val update = availableUpdate()
        assertEquals("0.4.15", update.versionName)
        assertEquals(415, update.versionCode)
        assertEquals(Build.SUPPORTED_ABIS[0], update.asset.abi)
        assertEquals(panel.update.sha256, update.asset.sha256)
    }

    @Test
    fun aCheckWithTheStandInAtTheAppsOwnVersionReportsUpToDate() {
        panel.update.versionName = "0.4.14"
        panel.update.versionCode = 414
        assertEquals(UpdateUiState.UpToDate, checkByHand())
    }

    @Test
    fun aFailedCheckStaysQuietAtStartAndIsReportedWhenAskedFor() {
        panel.update.manifestBody = """{"versionName": "0.4.15", "versionCode": 415}"""
        assertEquals(UpdateUiState.Idle, checkAtStart())
        assertTrue(checkByHand() is UpdateUiState.Failed)
    }

    @Test
    fun aDownloadCompletesAndVerifies() {
        val ready = download(availableUpdate()) as UpdateUiState.ReadyToInstall
        assertArrayEquals(panel.update.file, ready.apk.readBytes())
    }

    @Test
    fun anInterruptedDownloadResumesWhereItStopped() {
        val update = availableUpdate()
        panel.update.cutNextFile = true
        assertTrue(download(update) is UpdateUiState.Failed)
        val kept = apk.length()
        assertTrue(kept in 1 until panel.update.file.size)

        val ready = download(update) as UpdateUiState.ReadyToInstall
        assertEquals(listOf(null, "bytes=$kept-"), panel.update.ranges)
        assertArrayEquals(panel.update.file, ready.apk.readBytes())
    }

    @Test
    fun aFileWithAWrongChecksumIsRefused() {
        panel.update.wrongChecksum = true
        assertTrue(download(availableUpdate()) is UpdateUiState.Failed)
        assertFalse(apk.exists())
    }

    @Test
    fun installHandsTheFileToTheInstallerThroughTheFileProvider() {
        download(availableUpdate())
        val app = shadowOf(context as Application)
        model.install()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.nextStartedActivity.action)

        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        model.install()
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://org.xflash.android.fileprovider/update/nautilus-415.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
