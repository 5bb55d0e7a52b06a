package io.nautilus.android.ui.main

import android.content.Context
import android.net.VpnService
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appComposeRule
import io.nautilus.android.appGraph
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.setAppContent
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.ShadowConnectivityOwners

/** The connections screen on the traffic the core stand-in carries, on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ConnsScreenTest {
    @get:Rule val rule = appComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient
    private val loopback = InetAddress.getLoopbackAddress()
    private val mixedPort = ServerSocket(0).use { it.localPort }
    // Two destinations: one that keeps sending (a download), one that sends nothing.
    private val download = ServerSocket(0, 50, loopback)
    private val quiet = ServerSocket(0, 50, loopback)

    @After
    fun stop() {
        runBlocking { client.stop() }
        download.close()
        quiet.close()
    }

    /** An app's connection (of [uid], where known) through the core's mixed port to [host]:[port]. */
    private fun connect(host: String, port: Int, uid: Int?) = Socket(loopback, mixedPort).apply {
        if (uid != null) ShadowConnectivityOwners.own(this, uid)
        soTimeout = 5_000
        getOutputStream().write("CONNECT $host:$port HTTP/1.1\r\n\r\n".toByteArray())
        assertEquals("HTTP/1.1 200 Connection established", getInputStream().bufferedReader().readLine())
    }

    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun theConnectionsShowFastestFirstWithTheirDetailsAndCloseAllAfterItsConfirmation() {
        shadowOf(context.packageManager).setPackagesForUid(10_123, "com.example.browser")
        runBlocking {
            // The platform side as the VPN service gives it: owners through the connectivity
            // service, named by the package manager.
            val platform = ServicePlatformCallbacks(
                Robolectric.setupService(VpnService::class.java),
                UidPackageResolver { uid -> context.packageManager.getPackagesForUid(uid)?.firstOrNull() },
                TunEstablishedCheck { false },
            )
            client.init(context.filesDir.path, platform)
            client.start(
                -1, null,
                """
                mixed-port: $mixedPort
                proxies:
                  - {name: Tokyo 01, type: ss, server: 127.0.0.1, port: 1, cipher: aes-128-gcm, password: pw}
                proxy-groups:
                  - {name: PROXY, type: select, proxies: [Tokyo 01]}
                rules:
                  - MATCH,PROXY
                """.trimIndent(),
            )
        }
        thread(isDaemon = true) {
            download.accept().use { runCatching { while (true) it.getOutputStream().write(ByteArray(16_384)).also { Thread.sleep(100) } } }
        }
        val idle = connect("127.0.0.1", quiet.localPort, null)
        val browser = connect("localhost", download.localPort, 10_123)
        val browserEnded = CountDownLatch(1)
        thread(isDaemon = true) { runCatching { browser.getInputStream().copyTo(OutputStream.nullOutputStream()) }; browserEnded.countDown() }
        val notes = mutableListOf<String>()
        rule.setAppContent { ConnsScreen(onNotify = { notes += it }, onBack = {}, onAddConnection = {}) }

        // Once the download's speed shows, it is listed above the idle connection.
        rule.waitUntil(10_000) {
            rule.onAllNodes(hasText("↓ ", substring = true)).fetchSemanticsNodes()
                .any { node -> node.config[SemanticsProperties.Text].none { it.text == "↓ 0 B/s" } }
        }
        assertTrue(top("localhost") < top("127.0.0.1"))
        rule.onNodeWithText("com.example.browser · MATCH · Tokyo 01").assertExists()
        rule.onNodeWithText("System · MATCH · Tokyo 01").assertExists()

        rule.onNodeWithText("localhost").performClick()
        rule.onNodeWithText("Destination").assertExists()
        rule.onNodeWithText("127.0.0.1:${download.localPort}").assertExists()
        rule.onRoot().performTouchInput { click(Offset(centerX, 10f)) }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Destination")).fetchSemanticsNodes().isEmpty() }

        rule.onNodeWithContentDescription("Close all").performClick()
        rule.onNodeWithText("Close all connections?").assertExists()
        rule.onNodeWithText("Close").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("localhost")).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("All connections closed"), notes)
        // Closed in the core: both apps' connections end.
        assertTrue(browserEnded.await(5, TimeUnit.SECONDS))
        assertEquals(-1, idle.getInputStream().read())
    }
}
