package io.nautilus.android.viewmodel

import android.content.Context
import android.net.VpnService
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appAuth
import io.nautilus.android.appGraph
import io.nautilus.android.client.assets.RuleAssetInstaller
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.InvalidationReason
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.data.HomeDirProviderFilesSource
import io.nautilus.android.pointAppAt
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.signOutApp
import io.nautilus.android.ui.components.UiText
import java.io.File
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xflash.android.R
import stubs.PanelStub
import stubs.PanelStub.PlanState

/** The resources and debug-info view models over the app's core client and the core's stand-in, on the panel stand-in's config. */
@RunWith(RobolectricTestRunner::class)
class ResourceViewModelsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val email = "ann@nautilus.test"
    private val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient
    private val store = appGraph.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore
    private val watchdog = appGraph.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog
    private val models = ArrayList<ViewModel>()

    /** Signed in (which stores the panel's config), the bundled rule assets installed, the core running the config. */
    @Before
    fun startCore() = runBlocking {
        Dispatchers.setMain(Dispatchers.Unconfined)
        pointAppAt(panel)
        panel.addAccount(email, "secret123")
        appAuth.repository.login(email, "secret123")
        (appGraph.provideRuleAssetInstallerProvider.get() as RuleAssetInstaller).ensureInstalled()
        client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
        client.start(-1, null, store.read()!!.yaml)
    }

    @After
    fun stop() {
        models.forEach { it.viewModelScope.cancel() }
        runBlocking { client.stop() }
        Dispatchers.resetMain()
        panel.close()
        signOutApp()
    }

    private fun <T : ViewModel> T.kept(): T = also { models += it }

    private fun <T> Flow<T>.awaitFirst(match: (T) -> Boolean): T = runBlocking { withTimeout(10_000) { first(match) } }

    /** The next value of [flow] that [action] leads to. */
    private fun <T> next(flow: Flow<T>, action: () -> Unit): T = runBlocking {
        val value = async(start = CoroutineStart.UNDISPATCHED) { flow.first() }
        action()
        withTimeout(10_000) { value.await() }
    }

    private fun providersModel() =
        ProvidersViewModel(client, appGraph.providerFilesSourceProvider.get() as HomeDirProviderFilesSource, watchdog).kept()

    @Test
    fun providersListFilterAndUpdateOneOrAllFromThePanel() {
        val model = providersModel()
        val listed = model.state.awaitFirst { it.loaded }
        // Neither list is fetched yet; the geo files are the bundled ones.
        assertEquals(listOf("ads" to null, "private" to null), listed.providers.map { it.info.name to it.sizeBytes })
        assertEquals(listOf("ads", "private", "local", "127.0.0.0/8", ""), listed.rules.map { it.payload })
        assertEquals(listOf("geoip.metadb", "geosite.dat"), listed.geoFiles.map { it.file.name })

        model.setRulesQuery("LOCAL")
        assertEquals(listOf("local"), model.filteredRules.awaitFirst { it.size == 1 }.map { it.payload })

        assertEquals(UiText.Res(R.string.providers_ruleset_updated_fmt, listOf("ads")), next(model.events) { model.updateProvider("ads") })
        val ads = model.state.awaitFirst { s -> s.providers.first().sizeBytes != null }.providers.first()
        assertEquals(2, ads.info.ruleCount)
        assertEquals(File(context.filesDir, "ruleset/ads.yaml").length(), ads.sizeBytes)

        assertEquals(UiText.Res(R.string.providers_geo_updated_fmt, listOf("geosite.dat")), next(model.events) { model.updateGeo("geosite") })
        val geosite = panel.geoFiles.getValue("geosite").size.toLong()
        model.state.awaitFirst { s -> s.geoFiles.any { it.file.name == "geosite.dat" && it.file.sizeBytes == geosite } }

        assertEquals(UiText.Res(R.string.providers_update_all_done), next(model.events) { model.updateAll() })
        // No row, progress or flag stays busy.
        val all = model.state.awaitFirst { s ->
            !s.updatingAll && s.progress == null && s.providers.none { it.updating } && s.geoFiles.none { it.updating } && s.geoFiles.size == 4
        }
        assertEquals(listOf("geoip.metadb", "GeoIP.dat", "geosite.dat", "ASN.mmdb"), all.geoFiles.map { it.file.name })
        assertEquals(listOf(2, 3), all.providers.map { it.info.ruleCount })
    }

    @Test
    fun anUpdateThePanelCannotServeFails() {
        val model = providersModel()
        model.state.awaitFirst { it.loaded }
        panel.close()

        assertEquals(UiText.Res(R.string.providers_ruleset_update_failed_fmt, listOf("ads")), next(model.events) { model.updateProvider("ads") })
        assertEquals(UiText.Res(R.string.providers_geo_update_failed_fmt, listOf("geosite.dat")), next(model.events) { model.updateGeo("geosite") })
    }

    @Test
    fun aLostSubscriptionClearsTheProvidersAndStopsUpdates() = runBlocking<Unit> {
        val model = providersModel()
        model.state.awaitFirst { it.providers.isNotEmpty() }

        panel.setPlan(email, PlanState.Expired)
        watchdog.refresh(force = true)
        val lost = model.state.awaitFirst { it.subscriptionReason != null }
        assertEquals(InvalidationReason.Expired, lost.subscriptionReason)
        assertEquals(0, lost.providers.size + lost.rules.size)
        model.updateAll()
        assertFalse(model.state.value.updatingAll)

        panel.setPlan(email, PlanState.Available)
        watchdog.refresh(force = true)
        model.state.awaitFirst { it.subscriptionReason == null && it.providers.isNotEmpty() }
    }

    @Test
    fun debugInfoShowsTheCoreVersionTrafficAndStoredConfig() {
        val model = DebugInfoViewModel(client, store, context).kept()

        assertEquals("0.0.0-stand-in", model.coreVersion.awaitFirst { it != null })
        assertEquals(store.read()!!.yaml, model.subscriptionConfig.awaitFirst { it != null })
        model.traffic.awaitFirst { it != null }
    }
}
