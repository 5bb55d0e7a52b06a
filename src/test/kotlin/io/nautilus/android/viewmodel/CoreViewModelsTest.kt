package io.nautilus.android.viewmodel

import android.content.Context
import android.net.VpnService
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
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
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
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

    private val loopback = InetAddress.getLoopbackAddress()
    private val mixedPort = ServerSocket(0).use { it.localPort }
    private val config = """
        mixed-port: $mixedPort
        proxies:
          - {name: node, type: ss, server: 127.0.0.1, port: 1, cipher: aes-128-gcm, password: pw}
        proxy-groups:
          - {name: PROXY, type: select, proxies: [node]}
        rules:
          - DOMAIN-SUFFIX,ads.example,REJECT
          - MATCH,PROXY
    """.trimIndent()

    private val models = ArrayList<ViewModel>()

    @Before
    fun initCore() = runBlocking {
        Dispatchers.setMain(Dispatchers.Unconfined)
        client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
    }

    @After
    fun stopCore() {
        // The view models are never cleared otherwise, and would go on collecting on the next test's main thread.
        models.forEach { it.viewModelScope.cancel() }
        runBlocking { client.stop() }
        Dispatchers.resetMain()
    }

    private fun <T : ViewModel> T.kept(): T = also { models += it }

    @Test
    fun logsFilterByLevelAndSourceAndClear() = runBlocking {
        appLog.record("info", AppLogType.VPN, "connecting")
        appLog.record("error", AppLogType.VPN, "tun failed")
        client.start(-1, null, config)
        val model = LogViewModel(client, appLog, Dispatchers.Unconfined).kept()

        model.level.value = "error"
        assertEquals(listOf("tun failed"), withTimeout(5_000) { model.state.first { it.level == "error" } }.rows.map { it.message })

        model.level.value = "all"
        model.src.value = LogSrc.KERNEL
        val kernel = withTimeout(5_000) { model.state.first { it.src == LogSrc.KERNEL && it.rows.size == 2 } }
        assertEquals(
            listOf("mixed port listening at 127.0.0.1:$mixedPort", "core running: 1 proxies, 1 groups, 2 rules; mode rule, IPv6 on, MTU 1500"),
            kernel.rows.map { it.message },
        )

        LogsScreenViewModelAction(model, 1).invoke()
        withTimeout(5_000) { model.state.first { it.rows.isEmpty() } }
        // Only the shown source is cleared.
        assertTrue(appLog.entries.value.any { it.message == "tun failed" })
    }

    /** A CONNECT through the core's proxy to [host]:[port]; the reply's status line. */
    private fun tunnel(socket: Socket, host: String, port: Int): String {
        socket.getOutputStream().write("CONNECT $host:$port HTTP/1.1\r\nHost: $host:$port\r\n\r\n".toByteArray())
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) head.append(socket.getInputStream().read().takeIf { it >= 0 }?.toChar() ?: break)
        return head.lineSequence().first()
    }

    @Test
    fun connectionsListTheTrafficThroughTheCoreAndCloseAll() = runBlocking {
        val model = ConnsViewModel(client).kept()
        client.start(-1, null, config)
        // A destination that echoes what it reads for as long as the connection lasts.
        val echo = ServerSocket(0, 50, loopback)
        thread(isDaemon = true) { echo.accept().use { it.getInputStream().copyTo(it.getOutputStream()) } }
        val app = Socket(loopback, mixedPort)
        assertEquals("HTTP/1.1 200 Connection established", tunnel(app, "localhost", echo.localPort))
        app.getOutputStream().write("hello".toByteArray())
        assertEquals("hello", String(app.getInputStream().readNBytes(5)))

        val row = withTimeout(5_000) { model.state.first { it.rows.any { r -> r.downBytes == 5L } } }.rows.single()
        assertEquals(listOf("localhost", "node", "MATCH", echo.localPort, 5L), listOf(row.host, row.node, row.rule, row.destPort, row.upBytes))
        assertEquals(5L, withTimeout(5_000) { client.totalTrafficFlow.first { it != null && it.downBytes > 0 } }!!.downBytes)
        // The rules turn some hosts away.
        Socket(loopback, mixedPort).use { assertEquals("", tunnel(it, "tracker.ads.example", echo.localPort)) }

        model.closeAll()
        withTimeout(5_000) { model.state.first { it.running && it.rows.isEmpty() } }
        assertEquals(-1, app.getInputStream().read())
        echo.close()
    }

    @Test
    fun connectionPhaseFollowsTheCore() = runBlocking<Unit> {
        val model = ConnectionViewModel(client).kept()
        assertEquals(ConnectionPhase.Disconnected, model.phase.value)
        client.start(-1, null, config)
        withTimeout(5_000) { model.phase.first { it == ConnectionPhase.Connected } }
        client.stop()
        withTimeout(5_000) { model.phase.first { it == ConnectionPhase.Disconnected } }
    }
}
