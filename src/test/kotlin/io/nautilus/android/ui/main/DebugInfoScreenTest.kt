package io.nautilus.android.ui.main

import android.content.ClipboardManager
import android.content.Context
import android.net.VpnService
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appComposeRule
import io.nautilus.android.appGraph
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.setAppContent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The debug info and debug config pages on the core stand-in and the app's config store. */
@RunWith(RobolectricTestRunner::class)
class DebugInfoScreenTest {
    @get:Rule val rule = appComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient
    private val store = appGraph.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore
    private val config = "mixed-port: 7890\nproxies: []\nrules:\n  - MATCH,DIRECT\n"

    @After
    fun stopCore() = runBlocking { client.stop() }

    private fun shows(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun debugInfoShowsTheCoreAndTheFoldersCopiesItAllAndOpensTheStoredConfig() {
        store.write(config, System.currentTimeMillis())
        runBlocking {
            client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
            client.start(-1, null, config)
        }
        val notes = mutableListOf<String>()
        var page by mutableStateOf("debug")
        rule.setAppContent {
            if (page == "debug") DebugInfoScreen({ notes += it }, {}, { page = "debug-config" })
            else DebugConfigScreen({ page = "debug" })
        }
        shows("Running")
        shows("0.0.0-stand-in")
        shows(context.filesDir.absolutePath)
        shows(context.cacheDir.absolutePath)
        shows("4 lines")

        rule.onNodeWithText("Copy all").performScrollTo().performClick()
        val copied = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        for (line in listOf("Core", "    State: Running", "    Version: 0.0.0-stand-in", "    Data: ${context.filesDir.absolutePath}", "    Subscription config: 4 lines")) {
            assertTrue(copied, line in copied.lines())
        }
        assertEquals(listOf("Debug info copied"), notes)

        rule.onNodeWithText("Subscription config").performScrollTo().performClick()
        shows("MATCH,DIRECT")
    }

    @Test
    fun theConfigPageSaysSoWhenNoneIsStored() {
        rule.setAppContent { DebugConfigScreen({}) }
        shows("None")
    }
}
