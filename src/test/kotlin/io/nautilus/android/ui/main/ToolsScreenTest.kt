package io.nautilus.android.ui.main

import android.app.Application
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appComposeRule
import io.nautilus.android.appGraph
import io.nautilus.android.forgetFileProviderRoots
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.pointAppAt
import io.nautilus.android.setAppContent
import io.nautilus.android.update.UpdateCheckCoordinator
import io.nautilus.android.update.UpdateUiState
import io.nautilus.android.viewmodel.UpdateViewModel
import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PanelStub

/** The tools tab: its rows' routes, and the update row against the panel stand-in's update. */
@RunWith(RobolectricTestRunner::class)
class ToolsScreenTest {
    @get:Rule val rule = appComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val panel = PanelStub().apply { start() }
    private val host = StallingHost(panel.update.file)

    @After
    fun stop() {
        DevMode._unlocked.value = false
        DevMode.taps = TapState(0, 0L)
        // The app's settings outlive the test (one store a run): the next app must not start at this stand-in.
        runBlocking { app.settingsDataStore.edit { it.clear() } }
        panel.close()
        host.close()
        forgetFileProviderRoots()
        // Robolectric keeps this for the run; the device's default is no.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
    }

    @Before
    fun forgetFileProviderRootsFirst() = forgetFileProviderRoots()

    private fun shows(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The tools tab as the shell shows it (NautilusAppBoxContent's tools branch) over the app's
     * update view model; a known update downloads at once, where the shell asks first.
     */
    @Composable
    private fun ToolsTab(model: UpdateViewModel = hiltViewModel()) {
        val state by model.state.collectAsState()
        val update = when (val s = state) {
            is UpdateUiState.Available -> s.update
            is UpdateUiState.Downloading -> s.update
            is UpdateUiState.ReadyToInstall -> s.update
            else -> null
        }
        val downloading = state as? UpdateUiState.Downloading
        ToolsScreen(
            {}, {}, update != null, update?.versionName,
            when (state) {
                UpdateUiState.Checking -> UpdateDownloadPhase.Checking
                is UpdateUiState.Downloading -> UpdateDownloadPhase.Downloading
                is UpdateUiState.ReadyToInstall -> UpdateDownloadPhase.ReadyToInstall
                else -> UpdateDownloadPhase.Available
            },
            downloading?.let { it.downloadedBytes.toFloat() / it.totalBytes } ?: 0f,
            downloading?.downloadedBytes ?: 0L,
            downloading?.totalBytes ?: 0L,
            { if (update != null) model.download(update) else UpdateDetailsOpener(null, model, mutableStateOf(false), mutableStateOf(false)).invoke() },
            model::cancelDownload,
            model::install,
        )
    }

    @Test
    fun eachRowOpensItsRouteAndDebugOnlyInDevMode() {
        val routes = mutableListOf<String>()
        rule.setAppContent {
            ToolsScreen({ routes += it }, { routes += it }, false, null, UpdateDownloadPhase.Available, 0f, 0L, 0L, {}, {}, {})
        }
        shows("Version 0.4.14 · core 0.0.0-stand-in")
        for (row in listOf("App", "Per-app routing", "VPN", "Logs", "Connections", "Resources")) {
            rule.onNodeWithText(row).performScrollTo().performClick()
        }
        assertEquals(listOf("cfg-app", "routing", "cfg-vpn", "logs", "conns", "providers"), routes)

        rule.onNodeWithText("Debug").assertDoesNotExist()
        // Seven quick taps on the home brand tile unlock it.
        repeat(7) { countDevModeTap(1_000L * it) }
        shows("Debug")
        rule.onNodeWithText("Debug").performScrollTo().performClick()
        assertEquals("debug", routes.last())
    }

    @Test
    fun theTermsRowShowsTheTermsLoadedFromThePanel() {
        pointAppAt(panel)
        rule.setAppContent {
            ToolsScreen({}, {}, false, null, UpdateDownloadPhase.Available, 0f, 0L, 0L, {}, {}, {})
        }
        rule.onNodeWithText("Terms and privacy").performScrollTo().performClick()
        shows("Use the service lawfully. The stand-in panel keeps no data.")
        rule.onNodeWithContentDescription("Close").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Use the service lawfully.", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun theUpdateRowChecksDownloadsWithProgressCancelsAndInstalls() {
        val file = panel.update.file
        val coordinator = appGraph.updateCheckCoordinatorProvider.get() as UpdateCheckCoordinator
        pointAppAt(panel)
        // The start's check found the run's stand-in's 0.4.15; this starts as after one that found nothing.
        coordinator._state.value = UpdateUiState.Idle
        panel.update.versionName = "0.4.14"
        panel.update.versionCode = 414
        rule.setAppContent { ToolsTab() }

        rule.onNodeWithText("Check for updates").performScrollTo().performClick()
        rule.waitUntil(10_000) { coordinator.state.value == UpdateUiState.UpToDate }
        shows("Version 0.4.14 · core 0.0.0-stand-in")

        // Now 0.4.15, its file on a host that stalls halfway.
        panel.update.versionName = "0.4.15"
        panel.update.versionCode = 415
        panel.update.manifestBody = """
            {"versionName": "0.4.15", "versionCode": 415, "notes": "",
             "assets": [${listOf("arm64-v8a", "armeabi-v7a", "x86_64", "x86").joinToString { abi ->
                 """{"abi": "$abi", "url": "${host.url}", "sha256": "${panel.update.sha256}", "size": ${file.size}}"""
             }}]}
        """.trimIndent()
        rule.onNodeWithText("Check for updates").performClick()
        shows("Version 0.4.15 is available")

        rule.onNodeWithText("Check for updates").performClick()
        shows("Downloading the update…")
        shows("96.0 KB / 192.0 KB")
        rule.onNodeWithContentDescription("Cancel").performClick()
        shows("Version 0.4.15 is available")

        rule.onNodeWithText("Check for updates").performClick()
        shows("Update ready")
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        rule.onNodeWithText("Update ready").performClick()
        val installer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("content://org.xflash.android.fileprovider/update/nautilus-415.apk", installer.data.toString())
        // The second request resumed after what the first one had written.
        assertEquals(null, host.ranges[0])
        assertTrue(host.ranges[1]!!.removePrefix("bytes=").removeSuffix("-").toInt() in 1..file.size / 2)
    }
}

/**
 * A file host for the update download: a plain request gets the first half of [file] and then
 * nothing more until the client leaves; a resume (`Range: bytes=N-`) gets the rest.
 */
private class StallingHost(private val file: ByteArray) : Closeable {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val url = "http://127.0.0.1:${server.localPort}/nautilus-415.apk"
    val ranges: MutableList<String?> = Collections.synchronizedList(mutableListOf())

    init {
        thread(isDaemon = true) { while (true) serve(runCatching { server.accept() }.getOrNull() ?: break) }
    }

    private fun serve(socket: Socket) = thread(isDaemon = true) {
        socket.use {
            val input = it.getInputStream()
            val head = input.bufferedReader().lineSequence().takeWhile { line -> line.isNotEmpty() }.toList()
            val range = head.firstOrNull { line -> line.startsWith("Range:", ignoreCase = true) }?.substringAfter(':')?.trim()
            ranges += range
            val out = it.getOutputStream()
            if (range == null) {
                out.write("HTTP/1.1 200 OK\r\nContent-Length: ${file.size}\r\n\r\n".toByteArray())
                out.write(file, 0, file.size / 2)
                out.flush()
                runCatching { input.read() }
            } else {
                val start = range.removePrefix("bytes=").removeSuffix("-").toInt()
                out.write("HTTP/1.1 206 Partial Content\r\nContent-Range: bytes $start-${file.size - 1}/${file.size}\r\nContent-Length: ${file.size - start}\r\n\r\n".toByteArray())
                out.write(file, start, file.size - start)
                out.flush()
            }
        }
    }

    override fun close() = server.close()
}
