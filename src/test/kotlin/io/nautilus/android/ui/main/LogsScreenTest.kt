package io.nautilus.android.ui.main

import android.content.ClipboardManager
import android.content.Context
import android.net.VpnService
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appComposeRule
import io.nautilus.android.appGraph
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.log.AppLogType
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.setAppContent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The logs screen on the app's own log and the core stand-in's. */
@RunWith(RobolectricTestRunner::class)
class LogsScreenTest {
    @get:Rule val rule = appComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val appLog = appGraph.appLogProvider.get() as AppLog
    private val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient

    @After
    fun stopCore() = runBlocking { client.stop() }

    private fun shows(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun gone(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }

    @Test
    fun appAndCoreLogsFilterPauseCopyAndClear() {
        appLog.record("info", AppLogType.VPN, "connecting")
        appLog.record("error", AppLogType.VPN, "tun failed")
        rule.setAppContent { LogsScreen(onBack = {}) }
        shows("tun failed")
        shows("connecting")

        rule.onNodeWithText("Error").performClick()
        gone("connecting")
        rule.onNodeWithText("Warn").performClick()
        shows("Lines that match the filter show up here")
        rule.onNodeWithText("All").performClick()

        // Paused, the list holds still; resumed, the new line shows.
        rule.onNodeWithContentDescription("Pause").performClick()
        appLog.record("info", AppLogType.VPN, "later line")
        rule.onNodeWithText("Warn").performClick()
        shows("Logging is paused")
        rule.onNodeWithText("All").performClick()
        gone("later line")
        rule.onNodeWithContentDescription("Resume").performClick()
        shows("later line")

        rule.onNodeWithContentDescription("Copy all").performClick()
        val copied = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.lines().any { it.endsWith(" error VPN tun failed") })

        // The core's own log, then clearing it after the confirmation; the app's log stays.
        runBlocking {
            client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
            client.start(-1, null, "proxies: []\nrules:\n  - MATCH,DIRECT\n")
        }
        rule.onNodeWithText("Core").performClick()
        shows("core running:")
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithText("Clear the logs?").assertExists()
        rule.onNodeWithText("Clear").performClick()
        shows("No logs")
        rule.onNodeWithText("App").performClick()
        shows("tun failed")
    }
}
