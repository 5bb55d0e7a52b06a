package io.nautilus.android.ui.main

import android.content.Context
import android.net.VpnService
import android.os.Looper
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appComposeRule
import io.nautilus.android.appGraph
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.init
import io.nautilus.android.client.internal.start
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.panel.auth.DefaultAuthRepository
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.di.authDataStore
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.pointAppAt
import io.nautilus.android.service.TunEstablishedCheck
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import io.nautilus.android.service.platform.UidPackageResolver
import io.nautilus.android.setAppContent
import io.nautilus.android.signOutApp
import io.nautilus.android.ui.theme.NautilusLightColors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PanelStub

/** The home dashboard as the shell shows it, on the app's view models, against the panel and core stand-ins. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val rule = appComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient
    private val processLifecycle get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
    private val offline = AndroidUiState(connected = false, connecting = false, disconnecting = false, mode = "rule")

    @Before
    fun pointAtPanel() {
        pointAppAt(panel)
        panel.addAccount("ann@nautilus.test", "secret123")
        // Dev mode is kept in memory for the process, which the tests share.
        DevMode._unlocked.value = false
        DevMode.taps = TapState(0, 0L)
    }

    @After
    fun stop() {
        runBlocking {
            client.stop()
            context.settingsDataStore.edit { it.clear() }
            context.authDataStore.edit { it.clear() }
        }
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        panel.close()
        signOutApp()
    }

    private fun signIn() = runBlocking {
        (appGraph.authRepositoryProvider.get() as DefaultAuthRepository).login("ann@nautilus.test", "secret123")
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    /** Waits for [condition], running what the app posts to the main thread meanwhile. */
    private fun await(condition: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun waitForText(text: String) = await { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** The colour of a text node's text, as laid out. */
    private fun SemanticsNodeInteraction.textColor(): Color {
        val layouts = ArrayList<TextLayoutResult>()
        fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        return layouts.single().layoutInput.style.color
    }

    @Test
    fun theDashboardShowsTheNodeTheSessionAndTheRouteMode() {
        signIn()
        runBlocking {
            (appGraph.subscriptionSyncProvider.get() as DefaultSubscriptionSync).refresh(force = true)
            client.init(context.filesDir.path, ServicePlatformCallbacks(VpnService(), UidPackageResolver { null }, TunEstablishedCheck { false }))
            client.start(-1, null, (appGraph.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore).read()!!.yaml)
        }
        val state = mutableStateOf(offline.copy(connected = true, mode = "global"))
        rule.setAppContent { HomeScreen(state, {}, {}, {}, {}) }

        // The node in use with its rate from the panel, the orb, the session and the route mode.
        waitForText("×1")
        rule.onNodeWithText("Tokyo 01").assertExists()
        rule.onNodeWithText("PROTECTED", substring = true).assertExists()
        rule.onNodeWithText("Connected · 00:0", substring = true).assertExists()
        assertEquals(2, rule.onAllNodes(hasText("0 B")).fetchSemanticsNodes().size)
        rule.onNodeWithText("0 B/s").assertExists()
        rule.onNodeWithText("Global").assertExists()
        rule.onNodeWithText("All traffic via proxy").assertExists()

        // Once the core is down, the last node known stays, marked so.
        runBlocking { client.stop() }
        state.value = offline.copy(mode = "global")
        waitForText("Last used")
        rule.onNodeWithText("Tokyo 01").assertExists()
        rule.onNodeWithText("OFFLINE", substring = true).assertExists()
        assertEquals(3, rule.onAllNodes(hasText("—")).fetchSemanticsNodes().size)
    }

    @Test
    fun aTapOnTheOrbConnectsOrCancelsByItsState() {
        val calls = ArrayList<String>()
        val state = mutableStateOf(offline)
        rule.setAppContent { HomeScreen(state, { calls += "connect" }, { calls += "cancel" }, { calls += "node" }, {}) }

        rule.onNodeWithContentDescription("Disconnected").performClick()
        state.value = offline.copy(connecting = true)
        rule.onNodeWithContentDescription("Connecting").performClick()
        state.value = offline.copy(connected = true)
        rule.onNodeWithContentDescription("Connected").performClick()
        assertEquals(listOf("connect", "cancel", "cancel"), calls)
    }

    @Test
    fun sevenQuickTapsOnTheBrandTileUnlockDevModeAndShowThePushChannel() {
        val snackbar = SnackbarHostState()
        rule.setAppContent {
            val scope = rememberCoroutineScope()
            val context = LocalContext.current
            Box {
                HomeScreen(mutableStateOf(offline), {}, {}, {}, { devModeTap(context, scope, snackbar) })
                SnackbarHost(snackbar)
            }
        }
        val tile = rule.onNode(hasClickAction() and hasAnySibling(hasText("Nautilus")))
        repeat(6) { tile.performClick() }
        rule.onNodeWithText("PUSH").assertDoesNotExist()

        tile.performClick()
        waitForText("Developer mode unlocked")
        // Signed out, the push channel is down; signed in and in the foreground, it comes up.
        assertEquals(NautilusLightColors.fg3, rule.onNodeWithText("PUSH").textColor())
        signIn()
        await { rule.onNodeWithText("PUSH").textColor() == NautilusLightColors.fg1 }
    }

    @Test
    fun onlyTapsWithinOneAndAHalfSecondsOfTheLastCountTowardsTheUnlock() {
        // A tap 1.5 s after the last still counts; a longer pause starts the count again.
        val counts = listOf(0L, 1_000L, 2_501L, 4_001L, 5_000L, 6_000L, 7_000L, 8_000L).map { countDevModeTap(it).count }
        assertEquals(listOf(1, 2, 1, 2, 3, 4, 5, 6), counts)
        assertEquals(false, DevMode.unlocked.value)
        assertEquals(TapResult(7, true), countDevModeTap(9_000L))
        // Once unlocked, a tap counts for nothing.
        assertEquals(TapResult(0, false), countDevModeTap(13_000L))
    }
}
