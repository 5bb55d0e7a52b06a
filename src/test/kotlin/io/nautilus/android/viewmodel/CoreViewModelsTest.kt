package io.nautilus.android.viewmodel

import android.content.Context
import android.net.VpnService
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.log.AppLogType
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.MapEnvOverrides
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.ui.main.LogsScreenViewModelAction
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The logs, connections, connection and tools view models over the core client and the core's stand-in. */
@RunWith(RobolectricTestRunner::class)
class CoreViewModelsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val appLog = AppLog()
    private val client = RealNautilusClient(
        CoreStateBus(),
        appLog,
        DataStoreSettingsStore(context.settingsDataStore, MapEnvOverrides(emptyMap<String, String>())),
    )

    // Linux answers no connect once a listener's backlog is full, so a delay probe to it stays
    // open (a connection of the core's) until its timeout or until it is closed.
    private val full = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    private val queued = List(2) { Socket().apply { connect(InetSocketAddress(full.inetAddress, full.localPort)) } }
    private val config = """
        proxies:
          - {name: slow, type: ss, server: 127.0.0.1, port: ${full.localPort}, cipher: aes-128-gcm, password: pw}
        proxy-groups:
          - {name: PROXY, type: select, proxies: [slow]}
        rules:
          - MATCH,PROXY
    """.trimIndent()

    @Before
    fun initCore() = runBlocking {
        Dispatchers.setMain(Dispatchers.Unconfined)
        client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
    }

    @After
    fun stopCore() {
        runBlocking { client.stop() }
        queued.forEach { it.close() }
        full.close()
        Dispatchers.resetMain()
    }

    @Test
    fun logsFilterByLevelAndSourceAndClear() = runBlocking {
        appLog.record("info", AppLogType.VPN, "connecting")
        appLog.record("error", AppLogType.VPN, "tun failed")
        client.start(-1, null, config)
        val model = LogViewModel(client, appLog, Dispatchers.Unconfined)

        model.level.value = "error"
        assertEquals(listOf("tun failed"), withTimeout(5_000) { model.state.first { it.level == "error" } }.rows.map { it.message })

        model.level.value = "all"
        model.src.value = LogSrc.KERNEL
        val kernel = withTimeout(5_000) { model.state.first { it.src == LogSrc.KERNEL && it.rows.isNotEmpty() } }
        assertEquals(listOf("core running: 1 proxies, 1 groups, 1 rules"), kernel.rows.map { it.message })

        LogsScreenViewModelAction(model, 1).invoke()
        withTimeout(5_000) { model.state.first { it.rows.isEmpty() } }
        // Only the shown source is cleared.
        assertTrue(appLog.entries.value.any { it.message == "tun failed" })
    }

    @Test
    fun connectionsListTheCoresOpenOnesAndCloseAll() = runBlocking {
        val model = ConnsViewModel(client)
        client.start(-1, null, config)
        val probe = launch(Dispatchers.IO) { client.testNode("slow") }

        val row = withTimeout(5_000) { model.state.first { it.rows.isNotEmpty() } }.rows.single()
        assertEquals(listOf("127.0.0.1", "slow", full.localPort), listOf(row.host, row.node, row.destPort))

        model.closeAll()
        withTimeout(5_000) { model.state.first { it.running && it.rows.isEmpty() } }
        probe.join()
    }

    @Test
    fun connectionPhaseFollowsTheCore() = runBlocking<Unit> {
        val model = ConnectionViewModel(client)
        assertEquals(ConnectionPhase.Disconnected, model.phase.value)
        client.start(-1, null, config)
        withTimeout(5_000) { model.phase.first { it == ConnectionPhase.Connected } }
        client.stop()
        withTimeout(5_000) { model.phase.first { it == ConnectionPhase.Disconnected } }
    }

    @Test
    fun toolsShowTheCoreVersion() = runBlocking {
        assertEquals("0.0.0-stand-in", withTimeout(5_000) { ToolsViewModel(client).coreVersion.first { it != null } })
    }
}
