package io.nautilus.android.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appAuth
import io.nautilus.android.appGraph
import io.nautilus.android.client.panel.api.CommConfigCache
import io.nautilus.android.client.panel.auth.DefaultTokenStore
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync
import io.nautilus.android.client.panel.subscription.Invalidation
import io.nautilus.android.client.panel.subscription.InvalidationReason
import io.nautilus.android.client.panel.subscription.SubscriptionAccess
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.client.panel.subscription.SyncInterval
import io.nautilus.android.client.panel.subscription.SyncState
import io.nautilus.android.pointAppAt
import io.nautilus.android.signOutApp
import io.nautilus.android.ui.components.UiText
import java.io.File
import java.time.LocalDate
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xflash.android.R
import stubs.PanelStub
import stubs.PanelStub.PlanState

/** The plan, sync and gate view models through the subscription layer against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionViewModelsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val email = "ann@nautilus.test"
    private val store = appGraph.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore
    private val tokens = appGraph.tokenStoreProvider.get() as DefaultTokenStore
    private val watchdog = appGraph.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog
    private val sync = appGraph.subscriptionSyncProvider.get() as DefaultSubscriptionSync
    private val models = ArrayList<ViewModel>()

    @Before
    fun signIn() = runBlocking {
        Dispatchers.setMain(Dispatchers.Unconfined)
        pointAppAt(panel)
        panel.addAccount(email, "secret123")
        appAuth.repository.login(email, "secret123")
    }

    @After
    fun stop() {
        models.forEach { it.viewModelScope.cancel() }
        Dispatchers.resetMain()
        panel.close()
        signOutApp()
        // The interval store outlives the app, as in one process: the next test's app starts with the default.
        runBlocking { sync.setInterval(SyncInterval.SixHours) }
    }

    private fun <T : ViewModel> T.kept(): T = also { models += it }

    private fun <T> Flow<T>.awaitFirst(match: (T) -> Boolean): T = runBlocking { withTimeout(10_000) { first(match) } }

    /** The next value of [flow] that [action] leads to. */
    private fun <T> next(flow: Flow<T>, action: () -> Unit): T = runBlocking {
        val value = async(start = CoroutineStart.UNDISPATCHED) { flow.first() }
        action()
        withTimeout(10_000) { value.await() }
    }

    private fun planModel(cache: CommConfigCache = CommConfigCache(File(context.filesDir, "comm_config.json"))) =
        SubscriptionPlanViewModel(watchdog, PanelSsoLinker(cache, tokens, appAuth.tokenRefresher), store, sync).kept()

    private fun SubscriptionPlanViewModel.card(match: (PlanCard) -> Boolean): PlanUiState.Loaded =
        state.awaitFirst { it is PlanUiState.Loaded && match(it.card) } as PlanUiState.Loaded

    @Test
    fun planCardTellsThePanelsPlanStatesAndOpensThePlanPageSignedIn() {
        val cache = CommConfigCache(File(context.filesDir, "comm_config.json"))
        cache.write(runBlocking { appAuth.panelApi.commConfig() })
        panel.setResetDay(email, 15)
        val model = planModel(cache)
        assertEquals(PlanUiState.Loading, model.state.value)

        runBlocking { model.load() }
        val active = model.card { it.status == PlanStatus.Ok }.card
        assertEquals(listOf("Standard", "0", "100 GB"), listOf(active.planName, active.usedLabel, active.totalLabel))
        assertEquals(15, LocalDate.parse(active.nextResetLabel).dayOfMonth)
        assertEquals(UiText.Plural(R.plurals.sub_days_left_fmt, 30, listOf(30)), active.daysLeftLabel)
        assertEquals(listOf(true, false), listOf(active.showRenew, active.showBuyTraffic))

        panel.setPlan(email, PlanState.TrafficDepleted)
        model.retry()
        val depleted = model.card { it.status == PlanStatus.Depleted }.card
        assertEquals(listOf("100", 100.0, true), listOf(depleted.usedLabel, depleted.pct, depleted.showBuyTraffic))

        val url = next(model.openUrl) { model.openUrl(buildPlanUrl(depleted.planId, "trafficPurchase")) }
        assertEquals("${panel.baseUrl}/?redirect=%2Fplan%3FplanId%3D1%26scene%3DtrafficPurchase#/login?token=${tokens.current()!!.accessToken}", url)

        panel.setPlan(email, PlanState.NoPlan)
        model.retry()
        model.state.awaitFirst { it == PlanUiState.NoSubscription }

        // A failed poll keeps the last answer, marked stale.
        panel.setPlan(email, PlanState.Suspended, suspendType = 2, recoveryAt = System.currentTimeMillis() / 1000 + 86_400)
        model.retry()
        val suspended = model.card { it.status == PlanStatus.Suspended }.card
        assertFalse(suspended.showRenew)
        assertEquals(UiText.Res(R.string.sub_suspend_type_fmt, listOf(2L)), suspended.suspensionReason)
        assertTrue(suspended.suspensionRecovery != null)
        panel.close()
        model.retry()
        model.state.awaitFirst { it is PlanUiState.Loaded && it.stale && it.card.status == PlanStatus.Suspended }
    }

    @Test
    fun planWithoutAPanelWebsiteSaysSo() {
        val model = planModel()
        assertEquals(PlanEvent(UiText.Res(R.string.account_panel_not_configured)), next(model.events) { model.openUrl("") })
    }

    @Test
    fun syncNowStoresTheConfigThatThePlanDetailsDescribe() {
        val syncModel = SubscriptionSyncViewModel(sync).kept()
        val meta = runBlocking {
            val described = async(start = CoroutineStart.UNDISPATCHED) { planModel().configMeta.first { it != null } }
            syncModel.syncNow()
            withTimeout(10_000) { described.await() }
        }
        val cached = store.read()!!
        assertEquals(SyncState.Idle(cached.fetchedAtMs), syncModel.state.value)
        assertEquals(cached.sha256.take(8), meta!!.sha8)

        syncModel.setInterval(SyncInterval.Daily)
        syncModel.interval.awaitFirst { it == SyncInterval.Daily }
    }

    @Test
    fun gateFollowsAccessAndPassConfirmAsksThePanelAgain() = runBlocking<Unit> {
        val gate = SubscriptionGateViewModel(watchdog).kept()
        watchdog.refresh(force = true)
        gate.subscriptionAccess.awaitFirst { it == SubscriptionAccess.Available.INSTANCE }

        panel.setPlan(email, PlanState.Expired)
        val lost = async(start = CoroutineStart.UNDISPATCHED) { gate.invalidations.first() }
        gate.passConfirm()
        assertEquals(Invalidation(InvalidationReason.Expired, false), withTimeout(10_000) { lost.await() })
        gate.subscriptionAccess.awaitFirst { it == SubscriptionAccess.ConfirmedUnavailable(InvalidationReason.Expired) }
    }
}
