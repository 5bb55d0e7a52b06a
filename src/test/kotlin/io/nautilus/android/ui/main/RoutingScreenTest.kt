package io.nautilus.android.ui.main

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appComposeRule
import io.nautilus.android.appGraph
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.pointAppAt
import io.nautilus.android.service.tun.planTun
import io.nautilus.android.service.tun.readPlatformSnapshot
import io.nautilus.android.setAppContent
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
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

/** The per-app routing screen over the device's launchable apps and the app's settings. */
@RunWith(RobolectricTestRunner::class)
class RoutingScreenTest {
    @get:Rule val rule = appComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val messages = Collections.synchronizedList(mutableListOf<String>())

    @Before
    fun installApps() {
        pointAppAt(panel)
        installLaunchable("com.example.maps", "Maps")
        installLaunchable("com.example.calendar", "Calendar")
    }

    @After
    fun stop() {
        // The view model's saves run on the main looper, which this thread holds: run it while the
        // clear waits behind them.
        val cleared = CoroutineScope(Dispatchers.IO).async { context.settingsDataStore.edit { it.clear() } }
        idleUntil { cleared.isCompleted }
        panel.close()
    }

    private fun installLaunchable(pkg: String, label: String) {
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            requestedPermissions = arrayOf(Manifest.permission.INTERNET)
        })
        val activity = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(activity)
        pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** Waits for [condition], running the main looper, where the settings store hands back the saves. */
    private fun idleUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun waitFor(text: String) = idleUntil { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun anAppSwitchedOnIsLeftOutOfTheVpnAtItsNextStart() {
        rule.setAppContent { RoutingScreen({ messages += it }, {}) }
        waitFor("0 selected")

        rule.onNodeWithText("Maps").performClick()
        idleUntil { "The app now bypasses the VPN" in messages }
        waitFor("1 selected")
        val store = appGraph.settingsStoreProvider.get() as DataStoreSettingsStore
        assertEquals(setOf("com.example.maps"), runBlocking { planTun(store.readPlatformSnapshot(), null).disallowedApps })

        rule.onNode(hasSetTextAction()).performTextInput("cal")
        waitFor("1 of 2 shown · 1 selected")
        rule.onNodeWithText("Maps").assertDoesNotExist()
        rule.onNodeWithText("Calendar").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("x")
        waitFor("No apps match the search")
    }
}
