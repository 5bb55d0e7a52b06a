package io.nautilus.android.client.panel.realtime

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.PanelGraph
import io.nautilus.android.client.panel.auth.AuthState
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync
import io.nautilus.android.client.panel.subscription.InvalidationReason
import io.nautilus.android.client.panel.subscription.ProcessForegroundSource
import io.nautilus.android.client.panel.subscription.SnapshotCache
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.client.panel.subscription.SyncState
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.MapEnvOverrides
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.viewmodel.RealtimeStatusViewModel
import io.nautilus.android.viewmodel.UserInfoRefreshSignal
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AndroidKeyStoreStub
import stubs.PanelStub
import stubs.PanelStub.PlanState

/** The push channel, its driver and the Home pill's view model against the panel stand-in's Pusher socket. */
@RunWith(RobolectricTestRunner::class)
class RealtimeDriverTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val email = "ann@nautilus.test"
    private val settings = DataStoreSettingsStore(context.settingsDataStore, MapEnvOverrides(mapOf("panel_url_list" to panel.urlListUrl)))
    private val bus = CoreStateBus()
    private val source = ProcessForegroundSource()
    private val signal = UserInfoRefreshSignal()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private lateinit var phone: PanelGraph
    private lateinit var client: RealtimeClient
    private lateinit var watchdog: DefaultAvailabilityWatchdog
    private lateinit var sync: DefaultSubscriptionSync

    /** The phone signed in, with the driver wired as the DI graph wires it, in the foreground. */
    @Before
    fun signIn() = runBlocking<Unit> {
        AndroidKeyStoreStub.install()
        PanelEndpoints.resolved = null
        PanelEndpoints.settingsStore = settings
        panel.addAccount(email, "secret123")
        phone = PanelGraph(context, "phone").apply { repo.login(email, "secret123") }
        client = RealtimeClient(phone.api, OkHttpClient())
        val store = SubscriptionConfigStore(File(context.filesDir, "subscription"))
        watchdog = DefaultAvailabilityWatchdog(phone.api, SnapshotCache(store.dir), System::currentTimeMillis, { client.pushConnected.value }, AppLog())
        val intervals = SnapshotCache(PreferenceDataStoreFactory.create { File(context.filesDir, "interval.preferences_pb") })
        sync = DefaultSubscriptionSync(phone.api, store, RealNautilusClient(bus, AppLog(), settings), watchdog, phone.store, intervals, AppLog(), source, scope, {})
        RealtimeDriver(
            client, watchdog, sync, phone.repo.authState, source, bus.coreState, scope, { signal._events.tryEmit(Unit) },
            { phone.meta.get().deviceUuid }, { phone.repo.clearLocalSession() }, AppLog(),
        ).begin()
        source._foreground.value = true
    }

    @After
    fun stop() {
        scope.cancel()
        client.stop()
        panel.close()
    }

    private suspend fun <T> Flow<T>.await(match: (T) -> Boolean): T = withTimeout(10_000) { first(match) }

    private suspend fun awaitConnections(count: Int) = withTimeout(10_000) {
        while (panel.pusher.connections.get() < count) delay(20)
    }

    @Test
    fun theClientConnectsAuthenticatesAndSubscribesAndTheHomePillShowsIt() = runBlocking<Unit> {
        RealtimeStatusViewModel(client).pushConnected.await { it }
        assertEquals(1, panel.pusher.subscribed(email))
        assertEquals(1, panel.requests("/user/broadcasting/auth"))

        panel.pusher.ping()
        withTimeout(10_000) { while (panel.pusher.pongs.get() == 0) delay(20) }
    }

    @Test
    fun itStaysUpInTheBackgroundWhileTheCoreRunsAndStopsWithoutIt() = runBlocking<Unit> {
        client.pushConnected.await { it }
        bus.publish(CoreState.Running)
        source._foreground.value = false
        delay(500)
        assertEquals(true, client.pushConnected.value)

        bus.publish(CoreState.Stopped)
        client.pushConnected.await { !it }
        withTimeout(10_000) { while (panel.pusher.subscribed(email) > 0) delay(20) }
    }

    @Test
    fun aPlanChangePushedByThePanelRefreshesTheSubscription() = runBlocking<Unit> {
        client.pushConnected.await { it }
        val fetched = panel.requests("/subscribe/config")

        // A wallet change refreshes the account info alone.
        val walletSignal = async(start = CoroutineStart.UNDISPATCHED) { signal.events.first() }
        panel.pusher.subscriptionChanged(email, "wallet_update")
        withTimeout(10_000) { walletSignal.await() }
        assertEquals(fetched, panel.requests("/subscribe/config"))

        val planSignal = async(start = CoroutineStart.UNDISPATCHED) { signal.events.first() }
        panel.setPlan(email, PlanState.Expired)
        sync.state.await { it is SyncState.Unavailable }
        assertEquals(InvalidationReason.Expired, (sync.state.value as SyncState.Unavailable).reason)
        assertEquals(fetched + 1, panel.requests("/subscribe/config"))
        withTimeout(10_000) { planSignal.await() }
    }

    @Test
    fun removingThisDeviceFromAnotherSessionLogsThisOneOut() = runBlocking<Unit> {
        val tablet = PanelGraph(context, "tablet").apply { repo.login(email, "secret123") }
        val laptop = PanelGraph(context, "laptop").apply { repo.login(email, "secret123") }
        client.pushConnected.await { it }

        // Another device's removal leaves this one signed in; the push after it shows it was read.
        tablet.api.deleteDevice(laptop.meta.get().deviceUuid, "secret123", null)
        val after = async(start = CoroutineStart.UNDISPATCHED) { signal.events.first() }
        panel.pusher.subscriptionChanged(email, "recharge")
        withTimeout(10_000) { after.await() }
        assertEquals(AuthState.Authenticated, phone.repo.authState.value)

        tablet.api.deleteDevice(phone.meta.get().deviceUuid, "secret123", null)
        phone.repo.authState.await { it == AuthState.Unauthenticated }
        assertNull(phone.store.cache)
        client.pushConnected.await { !it }
    }

    @Test
    fun aDroppedOrClosedConnectionIsRetried() = runBlocking<Unit> {
        client.pushConnected.await { it }
        panel.pusher.dropConnections()
        awaitConnections(2)
        client.pushConnected.await { it }

        panel.pusher.closeConnections()
        awaitConnections(3)
        client.pushConnected.await { it }
        assertEquals(1, panel.pusher.subscribed(email))
    }

    @Test
    fun aPusherErrorIn4000To4099EndsTheLoopAndAnotherIsRetried() = runBlocking<Unit> {
        client.pushConnected.await { it }
        panel.pusher.sendError(4200)
        awaitConnections(2)
        client.pushConnected.await { it }

        panel.pusher.sendError(4001)
        client.pushConnected.await { !it }
        // Longer than the backoff of a retry.
        delay(2_500)
        assertEquals(2, panel.pusher.connections.get())
    }
}
