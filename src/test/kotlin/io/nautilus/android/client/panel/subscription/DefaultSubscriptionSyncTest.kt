package io.nautilus.android.client.panel.subscription

import android.content.Context
import android.net.VpnService
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appAuth
import io.nautilus.android.appGraph
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.getProxies
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.panel.nodes.SubscriptionNodeParser
import io.nautilus.android.client.panel.subscription.StartConfigResolver.Resolution
import io.nautilus.android.nextAppStart
import io.nautilus.android.pointAppAt
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.signOutApp
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.PanelStub
import stubs.PanelStub.PlanState

/** The app's subscription sync and start-config resolver against the panel and core stand-ins. */
@RunWith(RobolectricTestRunner::class)
class DefaultSubscriptionSyncTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val email = "ann@nautilus.test"
    private val bus = appGraph.coreStateBusProvider.get() as CoreStateBus
    private val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient
    private val store = appGraph.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore
    private val watchdog = appGraph.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog
    private val sync = appGraph.subscriptionSyncProvider.get() as DefaultSubscriptionSync

    /** Signed in through the app, whose sign-in syncs once. */
    @Before
    fun signIn() = runBlocking {
        pointAppAt(panel)
        panel.addAccount(email, "secret123")
        appAuth.repository.login(email, "secret123")
    }

    @After
    fun stop() {
        runBlocking { client.stop() }
        panel.close()
        signOutApp()
        // The interval store outlives the app, as in one process: the next test's app starts with the default.
        runBlocking { sync.setInterval(SyncInterval.SixHours) }
    }

    @Test
    fun theSignInsSyncFetchesAndStoresTheConfigAndItsMeta() = runBlocking {
        val cached = store.read()!!
        assertEquals(SyncState.Idle(cached.fetchedAtMs), sync.state.value)
        assertEquals(listOf("Tokyo 01", "Frankfurt 02", "Oregon 03"), SubscriptionNodeParser.parse(cached.yaml).map { it.name })
        assertEquals(cached.fetchedAtMs, SubscriptionConfigStore(store.dir).read()!!.fetchedAtMs)
        assertTrue(File(store.dir, "meta.json").isFile)
    }

    @Test
    fun aConfigTheCoreRejectsIsNotStored() = runBlocking {
        val before = store.read()!!

        // A rule naming a proxy the config does not have.
        panel.rules.add(0, "DOMAIN-SUFFIX,example.com,Nowhere")
        sync.refresh(force = true)

        assertEquals(SyncState.Error(AppFault.Unknown, before.fetchedAtMs), sync.state.value)
        assertEquals(before.yaml, store.read()!!.yaml)
    }

    @Test
    fun aChangedConfigIsReloadedIntoTheRunningCore() = runBlocking {
        client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
        client.start(-1, null, store.read()!!.yaml)

        panel.nodes += PanelStub.Node("Seoul 04", 20_004, 2.0)
        sync.refresh(force = true)
        assertEquals(listOf("Tokyo 01", "Frankfurt 02", "Oregon 03", "Seoul 04", "Auto"), client.getProxies().members)
        assertEquals(CoreState.Running, bus.coreState.value)
        assertTrue("Seoul 04" in store.read()!!.yaml)
    }

    @Test
    fun a402LatchesTheSyncUntilTheSubscriptionIsAvailableAgain() = runBlocking<Unit> {
        panel.setPlan(email, PlanState.Expired)
        sync.activate()
        sync.refresh(force = true)
        assertTrue(sync.state.value is SyncState.Unavailable)
        assertEquals(Precheck(InvalidationReason.Expired, false), watchdog.precheck())

        val asked = panel.requests("/subscribe/config")
        sync.refresh(force = false)
        assertEquals(asked, panel.requests("/subscribe/config"))

        // The watchdog sees the renewed plan; the sync fetches on its own.
        panel.setPlan(email, PlanState.Available)
        watchdog.refresh(force = true)
        withTimeout(10_000) { sync.state.first { it is SyncState.Idle && store.read() != null } }
    }

    @Test
    fun theChosenIntervalSchedulesAStaleConfigAndIsReadBackAtTheNextStart() = runBlocking<Unit> {
        store.write("proxies:\n  - {name: old, type: ss}\n", 1_000L)
        sync.setInterval(SyncInterval.OneHour)
        withTimeout(10_000) { sync.state.first { it is SyncState.Idle && store.read()!!.fetchedAtMs > 1_000L } }
        assertTrue("Tokyo 01" in store.read()!!.yaml)

        val next = nextAppStart().subscriptionSyncProvider.get() as DefaultSubscriptionSync
        next.activate()
        withTimeout(10_000) { next.interval.first { it == SyncInterval.OneHour } }
    }

    @Test
    fun theStartConfigIsTheStoredOneAndIsBlockedWhileTheSubscriptionIsUnavailable() = runBlocking {
        val resolver = StartConfigResolver(store, sync, watchdog)
        assertEquals(Resolution.Ok(store.read()!!.yaml), resolver.resolve())

        panel.setPlan(email, PlanState.Suspended)
        watchdog.refresh(force = true)
        assertEquals(Resolution.Blocked(InvalidationReason.Suspended), resolver.resolve())
    }

    @Test
    fun theStartConfigFailsWithTheFaultWhenNoneCanBeFetched() = runBlocking {
        // None stored: the resolver syncs once.
        store.dir.deleteRecursively()
        panel.close()
        assertEquals(Resolution.Failed(AppFault.Network), StartConfigResolver(store, sync, watchdog).resolve())
    }
}
