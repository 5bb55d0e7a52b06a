package io.nautilus.android.ui.main

import android.content.Context
import android.net.VpnService
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appComposeRule
import io.nautilus.android.appGraph
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.getProxies
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.panel.auth.DefaultAuthRepository
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.client.panel.subscription.SyncInterval
import io.nautilus.android.di.authDataStore
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.pointAppAt
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.setAppContent
import io.nautilus.android.signOutApp
import java.net.InetAddress
import java.net.ServerSocket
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
import stubs.PanelStub.PlanState

/** The nodes tab on the app's view models, against the panel stand-in and the core stand-in it starts. */
@RunWith(RobolectricTestRunner::class)
class NodesScreenTest {
    @get:Rule val rule = appComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient
    private val store = appGraph.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore
    private val sync = appGraph.subscriptionSyncProvider.get() as DefaultSubscriptionSync
    private val processLifecycle get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
    private val loopback = InetAddress.getLoopbackAddress()
    // Frankfurt answers delay tests once [frankfurt] listens on its port; the others never answer.
    private val frankfurtPort = closedPort()
    private var frankfurt: ServerSocket? = null
    private val notices = ArrayList<String>()
    private var subscriptionOpened = 0

    @Before
    fun signIn() = runBlocking {
        pointAppAt(panel)
        panel.nodes[0].port = closedPort()
        panel.nodes[1].port = frankfurtPort
        panel.nodes[2].port = closedPort()
        panel.addAccount("ann@nautilus.test", "secret123")
        (appGraph.authRepositoryProvider.get() as DefaultAuthRepository).login("ann@nautilus.test", "secret123")
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    @After
    fun stop() {
        runBlocking {
            client.stop()
            context.settingsDataStore.edit { it.clear() }
            context.authDataStore.edit { it.clear() }
        }
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        frankfurt?.close()
        panel.close()
        signOutApp()
    }

    private fun closedPort() = ServerSocket(0, 50, loopback).use { it.localPort }

    /** Syncs the subscription, gives the stored config [groups] (lines of proxy groups) and runs it in the core. */
    private fun startCore(groups: String = "", edit: (String) -> String = { it }) = runBlocking {
        sync.refresh(force = true)
        val yaml = edit(store.read()!!.yaml.replace("proxy-groups:\n", "proxy-groups:\n$groups"))
        store.write(yaml, System.currentTimeMillis())
        client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
        client.start(-1, null, yaml)
    }

    private fun show() = rule.setAppContent { NodesScreen({ notices += it }, { subscriptionOpened++ }) }

    /** Waits for [condition], running what the app posts to the main thread meanwhile. */
    private fun await(condition: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun waitForText(text: String) = await { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun row(name: String) = rule.onNode(hasText(name) and isSelectable())

    private fun SemanticsNodeInteraction.selected() = fetchSemanticsNode().config.getOrElse(SemanticsProperties.Selected) { false }

    private fun SemanticsNodeInteraction.texts(): List<String> =
        fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text }

    private fun shownNodes(): List<String> = listOf("Tokyo 01", "Frankfurt 02", "Oregon 03")
        .filter { rule.onAllNodes(hasText(it) and isSelectable()).fetchSemanticsNodes().isNotEmpty() }
        .sortedBy { row(it).fetchSemanticsNode().boundsInRoot.top }

    @Test
    fun theListShowsTheNodesWithTheirRatesAndIsSearchedSortedAndFilteredByTag() {
        startCore("  - {name: Europe, type: url-test, proxies: [\"Frankfurt 02\"]}\n")
        show()
        waitForText("×0.5")
        rule.onNodeWithText("3 nodes").assertExists()
        assertEquals(listOf("×1.5"), row("Frankfurt 02").texts().filter { it.startsWith("×") })

        rule.onNode(hasSetTextAction()).performTextInput("ore")
        waitForText("1 of 3 nodes")
        assertEquals(listOf("Oregon 03"), shownNodes())
        rule.onNode(hasSetTextAction()).performTextReplacement("nowhere")
        waitForText("No matching nodes")
        rule.onNodeWithText("Clear search").performClick()
        waitForText("3 nodes")

        rule.onNodeWithText("Default").performClick()
        rule.onNodeWithText("Name").performClick()
        await { shownNodes() == listOf("Frankfurt 02", "Oregon 03", "Tokyo 01") }

        rule.onNode(hasText("Europe") and !isSelectable()).performClick()
        waitForText("1 of 3 nodes")
        assertEquals(listOf("Frankfurt 02"), shownNodes())
        rule.onNodeWithText("All").performClick()
        waitForText("3 nodes")
    }

    @Test
    fun aSubscriptionWithoutNodesShowsItsOwnEmptyCard() {
        panel.nodes.clear()
        runBlocking { sync.refresh(force = true) }
        show()
        waitForText("No nodes")
    }

    @Test
    fun aTapSelectsANodeOrTheAutoGroupAndTheCoreFollows() {
        startCore()
        show()
        waitForText("Frankfurt 02")
        val auto = rule.onNode(hasText("Auto (fastest)") and isSelectable())

        row("Frankfurt 02").performClick()
        await { runBlocking { client.getProxies().currentName } == "Frankfurt 02" }
        await { row("Frankfurt 02").selected() && !auto.selected() }

        auto.performClick()
        await { runBlocking { client.getProxies() }.let { it.autoSelected && it.currentName == "Auto" } }
        // The screen publishes the core's answer after the core has it.
        await { auto.selected() && !row("Frankfurt 02").selected() }
    }

    @Test
    fun aSelectionTheCoreRefusesIsTold() {
        // The select group the core runs lacks Oregon, which the list still shows among the config's nodes.
        startCore { it.replace("\"Oregon 03\", Auto]", "Auto]") }
        show()
        waitForText("Oregon 03")

        row("Oregon 03").performClick()
        await { notices == listOf("Could not switch the node") }
        assertEquals("Tokyo 01", runBlocking { client.getProxies().currentName })
    }

    @Test
    fun testingNodesShowsTheirDelayOrTheirFailureAndNamesTheBest() {
        startCore()
        show()
        // With the core up the list tests all nodes once, as it shows them, before any of them answers.
        waitForText("Tokyo 01")
        waitForText("Test all")
        rule.onNodeWithText("Not tested yet").assertExists()

        frankfurt = ServerSocket(frankfurtPort, 50, loopback)
        rule.onNodeWithText("Test all").performClick()
        waitForText("Best: Frankfurt 02")
        assertTrue(row("Frankfurt 02").texts().toString(), row("Frankfurt 02").texts().any { it.matches(Regex("\\d+ms")) })

        rule.onNode(hasContentDescription("Test latency") and hasAnyAncestor(hasText("Tokyo 01"))).performClick()
        await { "Failed" in row("Tokyo 01").texts() }
        assertTrue("Failed" !in row("Oregon 03").texts())
    }

    @Test
    fun theSyncCardSetsTheIntervalAndSyncsNow() {
        show()
        waitForText("Tokyo 01")
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Sync now"))
        waitForText("Just now")

        rule.onNodeWithText("Daily").performClick()
        await { rule.onNodeWithText("Daily").fetchSemanticsNode().config[SemanticsProperties.Selected] }
        assertEquals(SyncInterval.Daily, sync.interval.value)

        val fetched = panel.requests("/subscribe/config")
        rule.onNodeWithText("Sync now").performClick()
        await { panel.requests("/subscribe/config") > fetched }
    }

    @Test
    fun withoutARunningCoreATestAsksToConnectFirst() {
        runBlocking { sync.refresh(force = true) }
        show()
        waitForText("Tokyo 01")

        rule.onNode(hasContentDescription("Test latency") and hasAnyAncestor(hasText("Tokyo 01"))).performClick()
        await { notices == listOf("Connect first to use the nodes") }
        assertTrue("Failed" !in row("Tokyo 01").texts())
    }

    @Test
    fun anUnavailableSubscriptionLeadsToTheSubscriptionTab() {
        panel.setPlan("ann@nautilus.test", PlanState.Expired)
        runBlocking { (appGraph.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog).refresh(force = true) }
        show()
        waitForText("View subscription")

        rule.onNodeWithText("View subscription").performClick()
        assertEquals(1, subscriptionOpened)
    }
}
