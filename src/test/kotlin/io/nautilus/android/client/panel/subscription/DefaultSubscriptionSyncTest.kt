package io.nautilus.android.client.panel.subscription

import android.content.Context
import android.net.VpnService
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.getProxies
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.PanelGraph
import io.nautilus.android.client.panel.nodes.SubscriptionNodeParser
import io.nautilus.android.client.panel.subscription.StartConfigResolver.Resolution
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.MapEnvOverrides
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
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
import stubs.AndroidKeyStoreStub
import stubs.PanelStub
import stubs.PanelStub.PlanState

/** The subscription sync and the start-config resolver against the panel and core stand-ins. */
@RunWith(RobolectricTestRunner::class)
class DefaultSubscriptionSyncTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val email = "ann@nautilus.test"
    private val settings = DataStoreSettingsStore(context.settingsDataStore, MapEnvOverrides(mapOf("panel_url_list" to panel.urlListUrl)))
    private val bus = CoreStateBus()
    private val client = RealNautilusClient(bus, AppLog(), settings)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val intervalPrefs = PreferenceDataStoreFactory.create { File(context.filesDir, "subscription.preferences_pb") }
    private val store = SubscriptionConfigStore(File(context.filesDir, "subscription"))
    private lateinit var app: PanelGraph
    private lateinit var watchdog: DefaultAvailabilityWatchdog
    private lateinit var sync: DefaultSubscriptionSync

    @Before
    fun signIn() = runBlocking {
        AndroidKeyStoreStub.install()
        PanelEndpoints.resolved = null
        PanelEndpoints.settingsStore = settings
        panel.addAccount(email, "secret123")
        app = PanelGraph(context, "phone")
        app.repo.login(email, "secret123")
        watchdog = DefaultAvailabilityWatchdog(app.api, SnapshotCache(store.dir), System::currentTimeMillis, { false }, AppLog())
        sync = newSync()
    }

    /** The sync as the DI graph makes it; another one on the same stores is the app's next start. */
    private fun newSync() = DefaultSubscriptionSync(
        app.api, store, client, watchdog, app.store, SnapshotCache(intervalPrefs), AppLog(), ProcessForegroundSource(), scope, {},
    )

    @After
    fun stop() {
        scope.cancel()
        runBlocking { client.stop() }
        panel.close()
    }

    @Test
    fun aSyncFetchesAndStoresTheConfigAndItsMeta() = runBlocking {
        sync.refresh(force = true)

        val cached = store.read()!!
        assertEquals(SyncState.Idle(cached.fetchedAtMs), sync.state.value)
        assertEquals(listOf("Tokyo 01", "Frankfurt 02", "Oregon 03"), SubscriptionNodeParser.parse(cached.yaml).map { it.name })
        assertEquals(cached.fetchedAtMs, SubscriptionConfigStore(store.dir).read()!!.fetchedAtMs)
        assertTrue(File(store.dir, "meta.json").isFile)
    }

    @Test
    fun aConfigTheCoreRejectsIsNotStored() = runBlocking {
        sync.refresh(force = true)
        val before = store.read()!!

        // A rule naming a proxy the config does not have.
        panel.rules.add(0, "DOMAIN-SUFFIX,example.com,Nowhere")
        sync.refresh(force = true)

        assertEquals(SyncState.Error(AppFault.Unknown, before.fetchedAtMs), sync.state.value)
        assertEquals(before.yaml, store.read()!!.yaml)
    }

    @Test
    fun aChangedConfigIsReloadedIntoTheRunningCore() = runBlocking {
        sync.refresh(force = true)
        client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
        client.start(-1, null, store.read()!!.yaml)

        panel.nodes += PanelStub.Node("Seoul 04", 20_004, 2.0)
        sync.refresh(force = true)
        assertEquals(listOf("Tokyo 01", "Frankfurt 02", "Oregon 03", "Seoul 04"), client.getProxies().members)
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
        withTimeout(10_000) { sync.state.first { it is SyncState.Idle && (it.lastSyncAtMs ?: 0L) > 1_000L } }
        assertTrue("Tokyo 01" in store.read()!!.yaml)

        val next = newSync()
        next.activate()
        withTimeout(10_000) { next.interval.first { it == SyncInterval.OneHour } }
    }

    @Test
    fun theStartConfigIsTheStoredOneAndIsBlockedWhileTheSubscriptionIsUnavailable() = runBlocking {
        val resolver = StartConfigResolver(store, sync, watchdog)
        // No config yet: the resolver syncs once.
        val started = resolver.resolve()
        assertEquals(Resolution.Ok(store.read()!!.yaml), started)

        panel.setPlan(email, PlanState.Suspended)
        watchdog.refresh(force = true)
        assertEquals(Resolution.Blocked(InvalidationReason.Suspended), resolver.resolve())
    }

    @Test
    fun theStartConfigFailsWithTheFaultWhenNoneCanBeFetched() = runBlocking {
        panel.close()
        assertEquals(Resolution.Failed(AppFault.Network), StartConfigResolver(store, sync, watchdog).resolve())
    }
}
