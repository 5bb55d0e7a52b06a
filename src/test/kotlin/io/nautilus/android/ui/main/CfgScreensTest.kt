package io.nautilus.android.ui.main

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appComposeRule
import io.nautilus.android.appGraph
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.net.Ipv6Mode
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.SettingKeys
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.pointAppAt
import io.nautilus.android.service.tun.readPlatformSnapshot
import io.nautilus.android.setAppContent
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PanelStub

/** The VPN and app settings screens over the app's settings, as the VPN service and the node tests read them. */
@RunWith(RobolectricTestRunner::class)
class CfgScreensTest {
    @get:Rule val rule = appComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val store = appGraph.settingsStoreProvider.get() as DataStoreSettingsStore
    private val messages = Collections.synchronizedList(mutableListOf<String>())

    @Before
    fun point() = pointAppAt(panel)

    @After
    fun stop() {
        // The screens' saves run on the main looper, which this thread holds: run it while the clear
        // waits behind them.
        val cleared = CoroutineScope(Dispatchers.IO).async { context.settingsDataStore.edit { it.clear() } }
        idleUntil { cleared.isCompleted }
        panel.close()
    }

    /** Waits for [condition], running the main looper, where the settings store hands back the saves. */
    private fun idleUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun saved(message: String) = idleUntil { message in messages }

    /** Opens the row [label]'s dialog (scrolled to: the test's screen is small), types [entry] in place of the value and saves it. */
    private fun enter(label: String, entry: String) {
        rule.onNodeWithText(label).performScrollTo().performClick()
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput(entry)
        rule.onNodeWithText("Save").performClick()
    }

    @Test
    fun vpnSettingsAreSavedToldAndReadByTheServiceAtItsNextStart() {
        rule.setAppContent { CfgVpnScreen({ messages += it }, {}) }

        rule.onNodeWithText("LAN traffic through the VPN").performClick()
        saved("LAN traffic through the VPN saved")
        enter("MTU", "big")
        saved("Invalid value; 1500 was saved instead")
        enter("MTU", "100")
        saved("MTU saved as 576 (kept within the allowed range)")
        rule.onNodeWithText("IPv6").performScrollTo().performClick()
        rule.onNodeWithText("Off").performClick()
        saved("IPv6 saved")
        enter("TLS fingerprint", " chrome ")
        saved("TLS fingerprint saved")

        val snapshot = runBlocking { store.readPlatformSnapshot() }
        assertEquals(listOf(true, 576, Ipv6Mode.OFF, "chrome"), listOf(snapshot.lanThroughVpn, snapshot.mtu, snapshot.ipv6Mode, snapshot.clientFingerprint))
    }

    @Test
    fun theThemeIsWhatTheAppReadsAndTheTestTimeoutBoundsTheNodeTests() {
        rule.setAppContent { CfgAppScreen({ messages += it }, {}) }

        rule.onNodeWithText("Light").performClick()
        saved("Theme saved")
        assertEquals("light", runBlocking { store.flow(SettingKeys.appTheme).first() })

        enter("Node test timeout", "2000")
        saved("Node test timeout saved")
        val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient
        assertEquals(2000, runBlocking { client.delayTestTimeoutMs() })
    }
}
