package io.nautilus.android.client.panel.nodes

import android.content.Context
import android.net.VpnService
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.getProxies
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.selectProxy
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.PanelGraph
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.MapEnvOverrides
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AndroidKeyStoreStub
import stubs.PanelStub

/** The node list (the core's proxies with the panel's rates) and selection, against both stand-ins. */
@RunWith(RobolectricTestRunner::class)
class NodeSelectionRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val settings = DataStoreSettingsStore(context.settingsDataStore, MapEnvOverrides(mapOf("panel_url_list" to panel.urlListUrl)))
    private val client = RealNautilusClient(CoreStateBus(), AppLog(), settings)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val reachable = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private lateinit var repo: NodeSelectionRepository

    @Before
    fun startCoreWithThePanelsConfig() = runBlocking {
        AndroidKeyStoreStub.install()
        PanelEndpoints.resolved = null
        PanelEndpoints.settingsStore = settings
        panel.addAccount("ann@nautilus.test", "secret123")
        panel.nodes[1].port = reachable.localPort
        val app = PanelGraph(context, "phone")
        app.repo.login("ann@nautilus.test", "secret123")
        val config = app.api.http.getJson("/api/v1/app/android/subscribe/config", auth = true)
        client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
        client.start(-1, null, config)
        val rates = NodeRateCache(File(context.filesDir, "node_rates.json"))
        repo = NodeSelectionRepository(client, scope, rates, MutableStateFlow(false), app.repo.authState, AppLog(), app.api::getServers)
    }

    @After
    fun stop() {
        scope.cancel()
        runBlocking { client.stop() }
        reachable.close()
        panel.close()
    }

    @Test
    fun theNodeListCarriesThePanelsRates() = runBlocking {
        val nodes = withTimeout(10_000) { repo.snapshot.first { it != null }!! }.members
        repo.refreshRates(force = true)

        assertEquals(listOf("Tokyo 01", "Frankfurt 02", "Oregon 03"), nodes)
        assertEquals(listOf(1.0, 1.5, 0.5), nodes.map { NodeRateCacheKt.displayRateFor(repo.rates.value, it) })
    }

    @Test
    fun ratesAreFetchedAgainOnlyWhenForcedWithinFiveMinutes() = runBlocking {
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
