package io.nautilus.android.client.panel.realtime

import io.nautilus.android.appAuth
import io.nautilus.android.appGraph
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.panel.auth.AuthState
import io.nautilus.android.client.panel.auth.DefaultTokenStore
import io.nautilus.android.client.panel.auth.DeviceMetaProvider
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync
import io.nautilus.android.client.panel.subscription.InvalidationReason
import io.nautilus.android.client.panel.subscription.ProcessForegroundSource
import io.nautilus.android.client.panel.subscription.SyncState
import io.nautilus.android.pointAppAt
import io.nautilus.android.signOutApp
import io.nautilus.android.viewmodel.RealtimeStatusViewModel
import io.nautilus.android.viewmodel.UserInfoRefreshSignal
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.PanelStub
import stubs.PanelStub.PlanState

/** The app's push channel, its driver and the Home pill's view model against the panel stand-in's Pusher socket. */
@RunWith(RobolectricTestRunner::class)
class RealtimeDriverTest {
    private val panel = PanelStub().apply { start() }
    private val email = "ann@nautilus.test"
    private val bus = appGraph.coreStateBusProvider.get() as CoreStateBus
    private val source = appGraph.foregroundSourceProvider.get() as ProcessForegroundSource
    private val signal = appGraph.userInfoRefreshSignalProvider.get() as UserInfoRefreshSignal
    private val client = appGraph.realtimeClientProvider.get() as RealtimeClient
    private val sync = appGraph.subscriptionSyncProvider.get() as DefaultSubscriptionSync
    private val phone = appAuth.repository

    /** The app signed in, its driver begun at its start, in the foreground. */
    @Before
    fun signIn() = runBlocking<Unit> {
        pointAppAt(panel)
        panel.addAccount(email, "secret123")
        phone.login(email, "secret123")
        source._foreground.value = true
    }

    @After
    fun stop() {
        panel.close()
        signOutApp()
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
        val laptop = panel.signInElsewhere(email, "laptop")!!
        client.pushConnected.await { it }

        // Another device's removal leaves this one signed in; the push after it shows it was read.
        panel.removeDevice(email, laptop)
        val after = async(start = CoroutineStart.UNDISPATCHED) { signal.events.first() }
        panel.pusher.subscriptionChanged(email, "recharge")
        withTimeout(10_000) { after.await() }
        assertEquals(AuthState.Authenticated, phone.authState.value)

        panel.removeDevice(email, (appGraph.deviceMetaProvider.get() as DeviceMetaProvider).get().deviceUuid)
        phone.authState.await { it == AuthState.Unauthenticated }
        assertNull((appGraph.tokenStoreProvider.get() as DefaultTokenStore).cache)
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
