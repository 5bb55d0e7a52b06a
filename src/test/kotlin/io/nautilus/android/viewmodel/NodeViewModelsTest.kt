package io.nautilus.android.viewmodel

import android.content.Context
import android.net.VpnService
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appAuth
import io.nautilus.android.appGraph
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.getProxies
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.panel.nodes.NodeSelectionRepository
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.pointAppAt
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.signOutApp
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.PanelStub

/** The nodes and home view models over the subscription sync and the node repository, against the panel and core stand-ins. */
@RunWith(RobolectricTestRunner::class)
class NodeViewModelsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient
    private val store = appGraph.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore
    private val watchdog = appGraph.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog
    private val sync = appGraph.subscriptionSyncProvider.get() as DefaultSubscriptionSync
    private val repo = appGraph.nodeSelectionRepositoryProvider.get() as NodeSelectionRepository
    // One main thread, as on a device: the view models keep their state unguarded on it.
    private val main = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val loopback = InetAddress.getLoopbackAddress()
    private val frankfurt = ServerSocket(0, 50, loopback)
    private val models = ArrayList<androidx.lifecycle.ViewModel>()

    /** Signed in through the app, whose sign-in syncs the subscription once. */
    @Before
    fun signIn() = runBlocking {
        Dispatchers.setMain(main)
        pointAppAt(panel)
        panel.addAccount("ann@nautilus.test", "secret123")
        panel.nodes[1].port = frankfurt.localPort
        appAuth.repository.login("ann@nautilus.test", "secret123")
        client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
    }

    @After
    fun stop() {
        models.forEach { it.viewModelScope.cancel() }
        runBlocking { client.stop() }
        panel.close()
        signOutApp()
        Dispatchers.resetMain()
        main.close()
        frankfurt.close()
    }

    private fun <T> Flow<T>.await(match: (T) -> Boolean): T = runBlocking { withTimeout(10_000) { first(match) } }

    /**
     * Made on the main thread, as on a device, so its collectors start with it. Its first load may
     * finish before they run (a quick read resumes without a dispatch), so it returns once the main
     * thread has started them.
     */
    private suspend fun nodesModel() = withContext(Dispatchers.Main) {
        NodesViewModel(client, store, sync, watchdog, repo, Dispatchers.IO).also { models += it }
    }.also { withContext(Dispatchers.Main) {} }

    private fun NodesViewModel.ready(match: (NodesUiState.Ready) -> Boolean) =
        state.await { it is NodesUiState.Ready && match(it) } as NodesUiState.Ready

    @Test
    fun nodesAreListedFilteredSelectedAndTested() = runBlocking {
        // Tokyo answers no test until it listens, later on.
        val tokyoPort = ServerSocket(0, 50, loopback).use { it.localPort }
        panel.nodes[0].port = tokyoPort
        // Synced again for Tokyo's new port; the nodes show before the core runs.
        sync.refresh(force = true)
        val model = nodesModel()
        assertEquals(listOf("Tokyo 01", "Frankfurt 02", "Oregon 03"), model.ready { !it.running && it.total == 3 }.items.map { it.name })

        client.start(-1, null, store.read()!!.yaml)
        // With the core up the list tests all nodes once; only Frankfurt answers.
        val tested = model.ready { it.running && !it.testingAll && it.anyTested }
        assertEquals(listOf("Frankfurt 02"), tested.items.filter { it.tested }.map { it.name })
        assertEquals("Frankfurt 02", tested.best?.name)

        withContext(Dispatchers.Main) {
            model.query = "FRANK"
            model.publish()
        }
        assertEquals(listOf("Frankfurt 02"), model.ready { true }.items.map { it.name })

        withContext(Dispatchers.Main) { model.select("Frankfurt 02") }
        withTimeout(10_000) { repo.snapshot.first { it?.currentName == "Frankfurt 02" } }
        assertEquals("Frankfurt 02", client.getProxies().currentName)

        ServerSocket(tokyoPort, 50, loopback).use {
            withContext(Dispatchers.Main) {
                model.query = ""
                model.testNode("Tokyo 01")
            }
            val tokyo = model.ready { r -> r.items.any { it.name == "Tokyo 01" && it.delayMs != null } }.items.single { it.name == "Tokyo 01" }
            assertFalse(tokyo.testing || tokyo.isCurrent)
        }
    }

    @Test
    fun aLaterSyncReloadsTheList() = runBlocking {
        val model = nodesModel()
        model.ready { it.total == 3 }

        panel.nodes += PanelStub.Node("Seoul 04", 20_004, 2.0)
        sync.refresh(force = true)
        assertEquals("Seoul 04", model.ready { it.total == 4 }.items.last().name)
    }

    @Test
    fun theCoresOtherGroupsTagTheirMembersAndFilterTheList() = runBlocking {
        sync.refresh(force = true)
        // A second group in the stored config, as a panel would tag its European nodes.
        val yaml = store.read()!!.yaml.replace("rule-providers:", "  - {name: Europe, type: url-test, proxies: [\"Frankfurt 02\"]}\nrule-providers:")
        store.write(yaml, System.currentTimeMillis())
        client.start(-1, null, yaml)
        val model = nodesModel()
        val tagged = model.ready { it.running }
        // The panel's own automatic group tags every node.
        assertEquals(listOf(TagGroupCount("Auto", 3), TagGroupCount("Europe", 1)), tagged.tagGroups)
        assertEquals(listOf("Auto", "Europe"), tagged.items.single { it.name == "Frankfurt 02" }.tags)

        withContext(Dispatchers.Main) {
            model.activeTag = "Europe"
            model.publish()
        }
        assertEquals(listOf("Frankfurt 02"), model.ready { it.activeTag == "Europe" }.items.map { it.name })
    }

    @Test
    fun theDashboardShowsTheNodeInUseAndTheSession() = runBlocking {
        sync.refresh(force = true)
        client.start(-1, null, store.read()!!.yaml)
        repo.refreshRates(force = true)
        // Seeded as the app's graph seeds it.
        val cache = DashboardStatsCache().apply { lastStats = DashboardStats() }
        val model = HomeViewModel(repo, client, cache).also { models += it }

        // The region comes from the name, the rate from the panel; Tokyo answers no test.
        val node = model.currentNode.await { it != null }
        assertEquals(CurrentNodeUi("Tokyo 01", "JP", 1.0, false, null, arrayListOf("Auto")), node)
        val live = model.stats.await { it.running && it.history.size >= 2 }
        assertEquals(client.runningSinceMs.value, live.sessionStartMs)

        client.stop()
        assertEquals(DashboardStats(), model.stats.await { !it.running })
        model.currentNode.await { it == null }
        assertEquals(node, model.lastKnownNode.value)
    }
}
