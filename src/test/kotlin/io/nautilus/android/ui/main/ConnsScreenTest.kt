package io.nautilus.android.ui.main

import android.content.Context
import android.net.VpnService
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appComposeRule
import io.nautilus.android.appGraph
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.setAppContent
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The connections screen on the core stand-in's open connections, on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ConnsScreenTest {
    @get:Rule val rule = appComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Linux answers no connect once a listener's backlog is full, so a delay probe to it stays
    // open (a connection of the core's) until its timeout or until the core closes it.
    private val full = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    private val queued = List(2) { Socket().apply { connect(InetSocketAddress(full.inetAddress, full.localPort)) } }
    private val destination = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val mixedPort = ServerSocket(0).use { it.localPort }

    @After
    fun stop() {
        runBlocking { client.stop(); context.settingsDataStore.edit { it.clear() } }
        scope.cancel()
        (queued + full + destination).forEach { it.close() }
    }

    private fun shows(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * A connection through the core's mixed port to [destination], where the core takes one, or
     * null; it has ended once its read gives end of stream.
     */
    private fun connectThroughCore(): Socket? = try {
        Socket("127.0.0.1", mixedPort).apply {
            soTimeout = 3_000
            getOutputStream().write("CONNECT 127.0.0.1:${destination.localPort} HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".toByteArray())
        }
    } catch (e: IOException) {
        null
    }

    private fun ended(socket: Socket): Boolean = try {
        generateSequence { socket.getInputStream().read() }.first { it == -1 }
        true
    } catch (e: SocketTimeoutException) {
        false
    } catch (e: IOException) {
        true
    }

    @Test
    fun theCoresConnectionsShowWithTheirDetailsAndCloseAllAfterItsConfirmation() {
        runBlocking {
            // A delay probe then lasts 30 s unless the core closes it.
            context.settingsDataStore.edit { it[intPreferencesKey("test_timeout_ms")] = 30_000 }
            client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
            client.start(
                -1, null,
                """
                mixed-port: $mixedPort
                proxies:
                  - {name: slow, type: ss, server: 127.0.0.1, port: ${full.localPort}, cipher: aes-128-gcm, password: pw}
                proxy-groups:
                  - {name: PROXY, type: select, proxies: [slow]}
                rules:
                  - MATCH,PROXY
                """.trimIndent(),
            )
        }
        val probe = scope.launch { client.testNode("slow") }
        val relayed = connectThroughCore()
        val notes = mutableListOf<String>()
        rule.setAppContent { ConnsScreen(onNotify = { notes += it }, onBack = {}, onAddConnection = {}) }

        // The row: host, then app, rule and chain; a tap opens the details.
        shows("127.0.0.1")
        shows("slow")
        rule.onAllNodesWithText("127.0.0.1")[0].performClick()
        shows("Destination")
        rule.onNodeWithText("Chain").assertExists()
        rule.onRoot().performTouchInput { click(Offset(centerX, 10f)) }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Destination")).fetchSemanticsNodes().isEmpty() }

        rule.onNodeWithContentDescription("Close all").performClick()
        rule.onNodeWithText("Close all connections?").assertExists()
        rule.onNodeWithText("Close").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("127.0.0.1")).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("All connections closed"), notes)
        // Closed in the core: the connection through its mixed port where it takes one, else its
        // probe, well before the probe's own timeout.
        if (relayed != null) rule.waitUntil(3_000) { ended(relayed) } else rule.waitUntil(5_000) { probe.isCompleted }
    }
}
