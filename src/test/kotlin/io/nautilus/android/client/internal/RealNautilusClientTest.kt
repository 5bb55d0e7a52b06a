package io.nautilus.android.client.internal

import android.content.Context
import android.net.VpnService
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.RuleInfo
import io.nautilus.android.client.RuleProviderInfo
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.MapEnvOverrides
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The core client against the core's stand-in (stubs/CoreStub.kt), with nodes on this machine. */
@RunWith(RobolectricTestRunner::class)
class RealNautilusClientTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val bus = CoreStateBus()
    private val client = RealNautilusClient(
        bus,
        AppLog(),
        DataStoreSettingsStore(context.settingsDataStore, MapEnvOverrides(emptyMap<String, String>())),
    )
    private val openPort = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val closedPort = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { it.localPort }

    private val config = """
        proxies:
          - {name: open-node, type: ss, server: 127.0.0.1, port: ${openPort.localPort}, cipher: aes-128-gcm, password: pw}
          - {name: closed-node, type: ss, server: 127.0.0.1, port: $closedPort, cipher: aes-128-gcm, password: pw}
        proxy-groups:
          - {name: PROXY, type: select, proxies: [AUTO, open-node, closed-node]}
          - {name: AUTO, type: url-test, proxies: [closed-node, open-node]}
        rule-providers:
          ads: {type: inline, behavior: domain, payload: [ads.example.com, tracker.example.com]}
        rules:
          - RULE-SET,ads,REJECT
          - DOMAIN-SUFFIX,example.com,PROXY
          - MATCH,DIRECT
    """.trimIndent()

    @Before
    fun initCore() = runBlocking {
        val platform = ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false })
        client.init(context.filesDir.path, platform)
    }

    @After
    fun stopCore() {
        runBlocking { client.stop() }
        openPort.close()
    }

    @Test
    fun startsReadsSelectsTestsDelaysAndStops() = runBlocking {
        val states = Collections.synchronizedList(mutableListOf<CoreState>())
        val watcher = launch(Dispatchers.Unconfined) { bus.coreState.collect { states += it } }

        client.start(-1, null, config)
        assertEquals(
            listOf(RuleInfo("RULE-SET", "ads", "REJECT"), RuleInfo("DOMAIN-SUFFIX", "example.com", "PROXY"), RuleInfo("MATCH", "", "DIRECT")),
            client.listRules(),
        )
        val started = client.getProxies()
        assertEquals("PROXY", started.selectGroup)
        assertEquals(listOf("AUTO", "open-node", "closed-node"), started.members)
        assertEquals("AUTO", started.currentName)
        assertTrue(started.autoSelected)
        assertEquals("closed-node", started.resolvedName)

        client.selectProxy("PROXY", "open-node")
        val selected = client.getProxies()
        assertEquals("open-node", selected.resolvedName)
        assertFalse(selected.autoSelected)
        withTimeout(5_000) { client.recentKernelLogs.first { logs -> logs.any { it.message == "group PROXY now uses open-node" } } }

        assertNotNull(client.testNode("open-node"))
        assertNull(client.testNode("closed-node"))
        assertEquals(setOf("open-node"), client.getProxies().delays.keys)

        client.stop()
        watcher.cancel()
        assertEquals(listOf(CoreState.Stopped, CoreState.Starting, CoreState.Running, CoreState.Stopped), states)
    }

    @Test
    fun groupDelayTestMovesTheAutoGroupToTheNodeThatAnswers() = runBlocking {
        client.start(-1, null, config)

        assertEquals(setOf("open-node"), client.urlTest("AUTO").keys)
        assertEquals("open-node", client.getProxies().resolvedName)
    }

    @Test
    fun ruleProvidersComeFromTheConfigAndUpdateThroughTheCore() = runBlocking {
        client.start(-1, null, config)

        val ads = client.getRuleProviders().single()
        assertEquals(RuleProviderInfo("ads", "domain", 2, ads.updatedAt, "Inline"), ads)
        assertTrue(client.updateRuleProvider("ads"))
        assertFalse(client.updateRuleProvider("nowhere"))
    }

    @Test
    fun aRejectedStartEndsInErrorWithTheCoreMessage() = runBlocking {
        val thrown = runCatching { client.start(-1, null, config.replace("MATCH,DIRECT", "MATCH,nowhere")) }

        assertTrue(thrown.exceptionOrNull() is IllegalStateException)
        val state = bus.coreState.value as CoreState.Error
        assertTrue(state.detail!!, state.detail!!.contains("unknown proxy nowhere"))
    }

    @Test
    fun aRejectedReloadFallsBackToStandbyAndKeepsTheRunningConfig() = runBlocking {
        client.start(-1, null, config)

        assertTrue(runCatching { client.reload(-1, null, "proxies: [") }.isFailure)
        assertEquals(CoreState.Standby, bus.coreState.value)
        assertEquals(config, client.startConfig.decodeToString())
        assertEquals(3, client.listRules().size)
    }
}
