package io.nautilus.android.client.panel.nodes

import android.content.Context
import android.net.VpnService
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appAuth
import io.nautilus.android.appGraph
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.getProxies
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.selectProxy
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.pointAppAt
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.signOutApp
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.PanelStub

/** The app's node list (the core's proxies with the panel's rates) and selection, against both stand-ins. */
@RunWith(RobolectricTestRunner::class)
class NodeSelectionRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient
    private val repo = appGraph.nodeSelectionRepositoryProvider.get() as NodeSelectionRepository
    private val reachable = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    /** Signed in through the app, whose sign-in stores the panel's config; the core runs it. */
    @Before
    fun startCoreWithThePanelsConfig() = runBlocking {
        pointAppAt(panel)
        panel.addAccount("ann@nautilus.test", "secret123")
        panel.nodes[1].port = reachable.localPort
        appAuth.repository.login("ann@nautilus.test", "secret123")
        val config = (appGraph.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore).read()!!.yaml
        client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
        client.start(-1, null, config)
    }

    @After
    fun stop() {
        runBlocking { client.stop() }
        panel.close()
        signOutApp()
        reachable.close()
    }

    @Test
    fun theNodeListCarriesThePanelsRates() = runBlocking {
        val nodes = withTimeout(10_000) { repo.snapshot.first { it != null }!! }.members
        repo.refreshRates(force = true)

        assertEquals(listOf("Tokyo 01", "Frankfurt 02", "Oregon 03", "Auto"), nodes)
        assertEquals(listOf(1.0, 1.5, 0.5), nodes.take(3).map { NodeRateCacheKt.displayRateFor(repo.rates.value, it) })
    }

    @Test
    fun ratesAreFetchedAgainOnlyWhenForcedWithinFiveMinutes() = runBlocking {
        // The sign-in's sync fetched them once.
        withTimeout(10_000) { repo.rates.first { it.isNotEmpty() } }
        repo.refreshRates(force = true)
        panel.nodes[0].rate = 2.0

        repo.refreshRates(force = false)
        assertEquals(1.0, repo.rates.value["Tokyo 01"])
        repo.refreshRates(force = true)
        assertEquals(2.0, repo.rates.value["Tokyo 01"])
    }

    @Test
    fun selectingANodeShowsItAndProbesItsDelay() = runBlocking {
        repo.select("Proxy", "Frankfurt 02", { client.selectProxy("Proxy", "Frankfurt 02") }, { client.getProxies() })

        assertEquals("Frankfurt 02", repo.snapshot.value?.resolvedName)
        withTimeout(10_000) { repo.snapshot.first { it?.delays?.containsKey("Frankfurt 02") == true } }
        Unit
    }
}
