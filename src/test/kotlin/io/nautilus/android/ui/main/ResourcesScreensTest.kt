package io.nautilus.android.ui.main

import android.content.Context
import android.net.VpnService
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appComposeRule
import io.nautilus.android.appGraph
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.pointAppAt
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.setAppContent
import java.io.File
import java.util.Collections
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PanelStub

/** The resources screens over the core's stand-in, which runs a config whose rule sets and geo file this test serves. */
@RunWith(RobolectricTestRunner::class)
class ResourcesScreensTest {
    @get:Rule val rule = appComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient
    private val messages = Collections.synchronizedList(mutableListOf<String>())

    /** Serves the rule set `ads` and the geosite file; anything else (the rule set `gone`) is not found. */
    private val files = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/ads.yaml" -> MockResponse().setBody("payload:\n  - ads.example.com\n  - tracker.example.com\n")
                "/geosite.dat" -> MockResponse().setBody("geosite v2")
                else -> MockResponse().setResponseCode(404)
            }
        }
        start()
    }

    @Before
    fun startCore() = runBlocking {
        pointAppAt(panel)
        File(context.filesDir, "geosite.dat").writeText("geosite")
        client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
        client.start(
            -1, null,
            """
            proxies:
              - {name: node, type: ss, server: 127.0.0.1, port: 1, cipher: aes-128-gcm, password: pw}
            rule-providers:
              ads: {type: http, behavior: domain, url: "${files.url("/ads.yaml")}", path: ./ruleset/ads.yaml}
              gone: {type: http, behavior: domain, url: "${files.url("/gone.yaml")}", path: ./ruleset/gone.yaml}
            geox-url:
              geosite: "${files.url("/geosite.dat")}"
            rules:
              - RULE-SET,ads,REJECT
              - DOMAIN-SUFFIX,example.com,node
              - MATCH,DIRECT
            """.trimIndent(),
        )
    }

    @After
    fun stop() {
        runBlocking { client.stop(); context.settingsDataStore.edit { it.clear() } }
        files.shutdown()
        panel.close()
    }

    /** Waits for [condition], running the main looper, where the core's answers come back. */
    private fun idleUntil(condition: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun waitFor(text: String) = idleUntil { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForMessage(text: String) = idleUntil { text in messages }

    @Test
    fun theHubLinksToTheGeoFilesRuleSetsAndRulesWithTheirCounts() {
        val routes = mutableListOf<String>()
        rule.setAppContent { ResourcesHubScreen({ messages += it }, {}, { routes += it }, {}) }

        waitFor("2 rule sets")
        rule.onNodeWithText("1 file · Just now").assertExists()
        rule.onNodeWithText("3 rules").assertExists()
        rule.onNodeWithText("Rule sets").performClick()
        rule.onNodeWithText("Geo databases").performClick()
        assertEquals(listOf("providers-rulesets", "providers-geo"), routes)

        // Everything at once: the rule sets, then the geo files; the one not found is counted.
        rule.onNodeWithText("Update all").performClick()
        waitForMessage("1 resource failed to update")
    }

    @Test
    fun aRuleSetUpdatesAndOneThatCannotBeFetchedIsNamed() {
        rule.setAppContent { RuleProvidersScreen({ messages += it }, {}, {}) }
        waitFor("gone")

        rule.onAllNodesWithText("Update")[0].performClick()
        waitForMessage("Rule set ads updated")
        // The fetched list now counts in the row.
        waitFor("2 rules")
        rule.onAllNodesWithText("Update")[1].performClick()
        waitForMessage("Could not update the rule set gone")
    }

    @Test
    fun aGeoFileUpdates() {
        rule.setAppContent { GeoDbScreen({ messages += it }, {}, {}) }
        waitFor("geosite.dat")
        rule.onNodeWithText("Update").performClick()
        waitForMessage("geosite.dat updated")
        assertEquals("geosite v2", File(context.filesDir, "geosite.dat").readText())
    }

    @Test
    fun theSubscriptionRulesAreSearched() {
        rule.setAppContent { SubscriptionRulesScreen({ messages += it }, {}, {}) }
        waitFor("example.com")
        rule.onNodeWithText("RULE-SET").assertExists()

        rule.onNode(hasSetTextAction()).performTextInput("EXAMPLE")
        idleUntil { rule.onAllNodesWithText("RULE-SET").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("example.com").assertExists()
        rule.onNodeWithText("MATCH").assertDoesNotExist()

        rule.onNodeWithContentDescription("Clear").performClick()
        waitFor("MATCH")
    }
}
