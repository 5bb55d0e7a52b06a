package io.nautilus.android.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appGraph
import io.nautilus.android.pointAppAt
import io.nautilus.android.signOutApp
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.getProxies
import io.nautilus.android.client.internal.listRules
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.panel.auth.DefaultAuthRepository
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.di.authDataStore
import io.nautilus.android.di.settingsDataStore
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetwork
import stubs.PanelStub
import stubs.ShadowConnectivityOwners
import stubs.PanelStub.PlanState

/** The VPN service as the app injects it, against the panel and core stand-ins, its tun from stubs/ShadowVpnServiceBuilder. */
@RunWith(RobolectricTestRunner::class)
class NautilusVpnServiceTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val email = "ann@nautilus.test"
    private val prefs = context.settingsDataStore
    private val bus = appGraph.coreStateBusProvider.get() as CoreStateBus
    private val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val store = appGraph.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore
    private val watchdog = appGraph.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog
    private val sync = appGraph.subscriptionSyncProvider.get() as DefaultSubscriptionSync
    private val notifications = context.getSystemService(NotificationManager::class.java)!!
    private val states = Collections.synchronizedList(mutableListOf<CoreState>())
    private lateinit var service: ServiceController<NautilusVpnService>

    /** Whether the app is in the foreground, as ProcessForegroundSource sees it; one for the whole run. */
    private val processLifecycle get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    /** Signed in through the app's own graph, pointed at the panel stand-in by its setting. */
    @Before
    fun signIn() = runBlocking {
        prefs.edit { it.clear() }
        pointAppAt(panel)
        panel.addAccount(email, "secret123")
        (appGraph.authRepositoryProvider.get() as DefaultAuthRepository).login(email, "secret123")
        sync.refresh(force = true)
        scope.launch(Dispatchers.Unconfined) { bus.coreState.collect { states += it } }
        service = Robolectric.buildService(NautilusVpnService::class.java).create()
    }

    @After
    fun stop() {
        service.destroy()
        scope.cancel()
        // The app's settings and session stores outlive the test (one each a run, as in one
        // process): the next test's app must not start with this stand-in's URL or session.
        panel.close()
        signOutApp()
        runBlocking { client.stop(); prefs.edit { it.clear() }; context.authDataStore.edit { it.clear() } }
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    private fun send(action: String?) = service.get().onStartCommand(Intent().setAction(action), 0, 1)

    private suspend fun await(what: String, condition: suspend () -> Boolean) {
        val met = withTimeoutOrNull(10_000) { while (!condition()) delay(20); true }
        assertTrue("timed out waiting until $what; states $states, notification ${notificationText()}", met == true)
    }

    private fun notificationText(): String? =
        notifications.activeNotifications.singleOrNull { it.id == 1 }?.let { shadowOf(it.notification).contentText?.toString() }

    private fun notification(): Notification? = notifications.activeNotifications.singleOrNull { it.id == 1 }?.notification

    /** Connected, and the notification says so: plainly, or with the live speed that the settings show by default. */
    private suspend fun connect() {
        send(null)
        await("running and told so") {
            bus.coreState.value == CoreState.Running && notificationText().let { it == "Connected" || it?.startsWith("↓") == true }
        }
    }

    @Test
    fun aPlainStartRunsTheStoredConfigWithTheSettingsAndTheForegroundNotification() = runBlocking {
        prefs.edit {
            it[intPreferencesKey("vpn_mtu")] = 1400
            it[stringPreferencesKey("ipv6_mode")] = "off"
        }
        connect()

        assertEquals(store.read()!!.yaml, client.startConfig.decodeToString())
        assertEquals(listOf("Tokyo 01", "Frankfurt 02", "Oregon 03", "Auto"), client.getProxies().members)
        val overrides = client.startOverrides.decodeToString()
        assertTrue(overrides, "\"mtu\":1400" in overrides && "\"ipv6\":false" in overrides && "\"tun-fd\":-1" !in overrides)
        // Panel traffic goes around the proxies.
        val pin = client.listRules().first()
        assertTrue(pin.toString(), pin.proxy == "DIRECT" && pin.payload.startsWith(URI(panel.baseUrl).host))
        assertEquals(1, shadowOf(service.get()).lastForegroundNotificationId)
    }

    @Test
    fun theNotificationFollowsTheAppSettingsWhileConnected() = runBlocking {
        connect()
        // By default it shows the live speed and the connected time, on the normal channel.
        await("speed and time") { notificationText() == "↓ 0 B/s · ↑ 0 B/s" && notification()!!.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER) }
        assertEquals("nautilus-vpn-v2", notification()!!.channelId)
        // Another start while connected keeps the connected time.
        val since = service.get().connectStartWallMs
        send(null)
        delay(300)
        assertEquals(since, service.get().connectStartWallMs)

        prefs.edit {
            it[booleanPreferencesKey("statusbar_speed")] = false
            it[booleanPreferencesKey("notif_timer")] = false
            it[booleanPreferencesKey("hide_notif")] = true
        }
        await("plain, untimed and hidden") {
            val n = notification()!!
            notificationText() == "Connected" && !n.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER) && n.channelId == "nautilus-vpn-min-v2"
        }
    }

    @Test
    fun theNotificationsStopActionStopsTheCoreAndRemovesTheNotification() = runBlocking {
        connect()
        val stop = notifications.activeNotifications.single().notification.actions.single()
        assertEquals("Stop", stop.title)

        val intent = shadowOf(stop.actionIntent).savedIntent
        assertEquals(NautilusVpnService::class.java.name, intent.component!!.className)
        service.get().onStartCommand(intent, 0, 2)
        await("stopped") { bus.coreState.value == CoreState.Stopped && shadowOf(service.get()).isStoppedBySelf }
        assertEquals(null, notificationText())
    }

    @Test
    fun aBlockedSubscriptionRefusesToConnect() = runBlocking {
        panel.setPlan(email, PlanState.Expired)
        watchdog.refresh(force = true)

        send(null)
        await("refused") { CoreState.Error(AppFault.SubscriptionUnavailable, "reason=Expired") in states }
        await("service gone") { shadowOf(service.get()).isStoppedBySelf }
        assertFalse(states.toString(), CoreState.Starting in states || CoreState.Running in states)
    }

    @Test
    fun losingAccessWhileConnectedTakesTheTunnelDown() = runBlocking {
        connect()

        panel.setPlan(email, PlanState.Suspended)
        watchdog.refresh(force = true)
        await("stopped") { bus.coreState.value == CoreState.Stopped && notificationText() == null }
    }

    @Test
    fun standbyWarmsTheCoreAndALaterStartPromotesIt() = runBlocking {
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        send(NautilusVpnService.ACTION_STANDBY)
        await("standing by") { bus.coreState.value == CoreState.Standby }
        assertEquals(listOf("Tokyo 01", "Frankfurt 02", "Oregon 03", "Auto"), client.getProxies().members)
        assertEquals(null, notificationText())

        connect()
        // Promoted in place: the core was never stopped on the way.
        assertEquals(listOf(CoreState.Stopped, CoreState.Standby, CoreState.Starting, CoreState.Running), states.toList())
        assertTrue("\"tun-fd\":-1" !in client.startOverrides.decodeToString())
    }

    @Test
    fun aStandbyCoreStopsWhenTheAppLeavesTheForeground() = runBlocking {
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        send(NautilusVpnService.ACTION_STANDBY)
        await("standing by") { bus.coreState.value == CoreState.Standby }

        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        await("stopped") { bus.coreState.value == CoreState.Stopped }
    }

    @Test
    fun aConnectionThroughTheCoreNamesItsAppAndTakesTheRouteMode() = runBlocking {
        connect()
        val destination = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        context.packageManager.let { shadowOf(it).setPackagesForUid(10_123, "com.example.browser") }
        // An app's connection through the core's HTTP proxy; the core's own socket onward is protected.
        fun browse() = Socket(InetAddress.getLoopbackAddress(), panel.mixedPort).apply {
            ShadowConnectivityOwners.own(this, 10_123)
            getOutputStream().write("CONNECT localhost:${destination.localPort} HTTP/1.1\r\n\r\n".toByteArray())
            assertEquals("HTTP/1.1 200 Connection established", getInputStream().bufferedReader().readLine())
        }
        browse()
        // Rule mode: the panel's host (localhost) is pinned to DIRECT ahead of the panel's rules.
        val ruled = withTimeout(10_000) { client.connectionsFlow.first { it.isNotEmpty() } }.single()
        assertEquals(listOf("com.example.browser", "DOMAIN", listOf("DIRECT")), listOf(ruled.process, ruled.rule, ruled.chain))

        prefs.edit { it[stringPreferencesKey("route_mode")] = "global" }
        await("swapped and running") { "\"mode\":\"global\"" in client.startOverrides.decodeToString() && bus.coreState.value == CoreState.Running }
        browse()
        val global = withTimeout(10_000) { client.connectionsFlow.first { it.size == 2 } }.single { it.id != ruled.id }
        assertEquals(listOf("GLOBAL", listOf("Tokyo 01", "Proxy")), listOf(global.rule, global.chain))
        destination.close()
    }

    @Test
    fun aMoveToAnotherNetworkReachesTheCore() = runBlocking {
        connect()
        val callback = shadowOf(context.getSystemService(ConnectivityManager::class.java)!!).networkCallbacks.single()

        callback.onAvailable(ShadowNetwork.newInstance(100))
        callback.onAvailable(ShadowNetwork.newInstance(101))
        await("told the core") { client.recentKernelLogs.value.any { it.message == "network changed" } }
    }
}
