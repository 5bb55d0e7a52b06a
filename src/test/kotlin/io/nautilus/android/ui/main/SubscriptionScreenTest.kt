package io.nautilus.android.ui.main

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appComposeRule
import io.nautilus.android.appGraph
import io.nautilus.android.client.panel.api.CommConfigCache
import io.nautilus.android.client.panel.api.PanelApi
import io.nautilus.android.client.panel.auth.AuthRepository
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.client.panel.subscription.SubscriptionSync
import io.nautilus.android.client.panel.subscription.SyncInterval
import io.nautilus.android.client.panel.subscription.SyncState
import io.nautilus.android.di.authDataStore
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.pointAppAt
import io.nautilus.android.setAppContent
import io.nautilus.android.signOutApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.PanelStub
import stubs.PanelStub.PlanState

/** The Subscription tab on the app's own view models, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionScreenTest {
    @get:Rule val rule = appComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val panel = PanelStub().apply { start() }
    private val email = "ann@nautilus.test"

    @Before
    fun pointAtPanel() {
        pointAppAt(panel)
        panel.addAccount(email, "secret123")
    }

    @After
    fun stop() {
        // The app's settings and session stores outlive the test, as in one process.
        runBlocking { app.settingsDataStore.edit { it.clear() }; app.authDataStore.edit { it.clear() } }
        panel.close()
        signOutApp()
    }

    private fun signIn() = runBlocking { (appGraph.authRepositoryProvider.get() as AuthRepository).login(email, "secret123") }

    /** Waits for [condition], running what the app posts to the main thread meanwhile. */
    private fun until(condition: () -> Boolean) =
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun waitFor(text: String) = until { shows(text) }

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Asks before opening the plan page, then confirms. */
    private fun renewAndConfirm() {
        rule.onNodeWithText("Renew").performClick()
        rule.onNodeWithText("Open in browser?").assertExists()
        rule.onNodeWithText("Continue").performClick()
    }

    @Test
    fun thePlanCardShowsEachStateThePanelReportsWithItsAction() {
        signIn()
        rule.setAppContent { SubscriptionScreen({}, {}) }
        waitFor("Active")
        listOf("Standard", "0", "/ 100 GB", "30 days", "Renew").forEach { rule.onNodeWithText(it).assertExists() }

        val watchdog = appGraph.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog
        fun report(state: PlanState, vararg texts: String) {
            panel.setPlan(email, state)
            runBlocking { watchdog.refresh(force = true) }
            texts.forEach(::waitFor)
        }
        report(PlanState.Expired, "Expired", "Renew to keep using the service", "Renew")
        report(PlanState.TrafficDepleted, "Out of traffic", "100", "Buy traffic", "Reset traffic", "Extra traffic")
        report(PlanState.Suspended, "Suspended", "Subscription suspended")
        assertTrue(!shows("Renew") && !shows("Buy traffic"))
        report(PlanState.NoPlan, "No subscription", "Get a plan")
    }

    @Test
    fun anActionAsksFirstThenOpensThePanelPageSignedIn() {
        signIn()
        // The panel website comes from the comm config, as the app's boot stores it.
        val cache = appGraph.provideCommConfigCacheProvider.get() as CommConfigCache
        cache.write(runBlocking { (appGraph.authedPanelApiProvider.get() as PanelApi).commConfig() })
        rule.setAppContent { SubscriptionScreen({}, {}) }
        waitFor("Renew")

        renewAndConfirm()
        until { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!, intent.dataString!!.startsWith("${panel.baseUrl}/?redirect=%2Fplan%3FplanId%3D1#/login?token="))
    }

    @Test
    fun withNoPanelWebsiteKnownTheActionSaysSo() {
        signIn()
        rule.setAppContent { SubscriptionScreen({}, {}) }
        waitFor("Renew")

        renewAndConfirm()
        until { ShadowToast.getTextOfLatestToast() == "The panel website is not configured" }
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theDetailsCardShowsFormatSizeFingerprintAndLastSyncOfTheStoredConfig() {
        rule.setAppContent { SubscriptionScreen({}, {}) }
        waitFor("Fingerprint")
        listOf("Format", "YAML", "Size", "Last sync").forEach { rule.onNodeWithText(it).assertExists() }
        assertEquals(2, rule.onAllNodesWithText("\u2014").fetchSemanticsNodes().size)

        signIn()
        val store = appGraph.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore
        until { store.read()?.let { shows(it.sha256.take(8)) } == true }
        assertTrue(rule.onAllNodesWithText("\u2014").fetchSemanticsNodes().isEmpty())
        rule.onNode(hasText(" KB", substring = true)).assertExists()
    }

    @Test
    fun theSyncSectionShowsTheLastSyncSyncsNowAndTheInterval() {
        rule.setAppContent { SubscriptionScreen({}, {}) }
        // Signed out, nothing has been fetched yet.
        waitFor("Never synced")
        rule.onNodeWithText("Every 6 hours").assertExists()

        signIn()
        // The row takes no tap while a sync runs, and the sign-in starts syncs of its own.
        val sync = appGraph.subscriptionSyncProvider.get() as SubscriptionSync
        until { shows("Just now") && sync.state.value !is SyncState.Syncing }
        val fetched = panel.requests("/subscribe/config")
        rule.onAllNodesWithText("Just now")[0].performScrollTo().performClick()
        until { panel.requests("/subscribe/config") > fetched }

        // The interval the nodes tab's picker sets is the one the sync keeps and this section shows.
        runBlocking { sync.setInterval(SyncInterval.OneHour) }
        waitFor("Every hour")
    }
}
