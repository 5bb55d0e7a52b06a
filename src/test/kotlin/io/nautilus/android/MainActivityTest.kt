package io.nautilus.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.swipeRight
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.stop
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.SubscriptionAccess
import io.nautilus.android.client.panel.subscription.subscriptionAccess
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.service.NautilusVpnService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import org.xflash.android.R
import stubs.PanelStub.PlanState
import stubs.ShadowPanelSetting

/** The app from its launcher activity: the start, the shell, connecting, the route mode, invalidations, the update and signing out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<NautilusApplication>()
    private val panel = ShadowPanelSetting.panel
    private val email = "root-${System.nanoTime()}@nautilus.test"
    private val client = appGraph.realNautilusClientProvider.get() as RealNautilusClient
    private val bus = appGraph.coreStateBusProvider.get() as CoreStateBus
    private var scenario: ActivityScenario<MainActivity>? = null
    private var service: ServiceController<NautilusVpnService>? = null

    /** Whether the app is in the foreground, as ProcessForegroundSource sees it; one for the whole run. */
    private val processLifecycle get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    @After
    fun tearDown() {
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        scenario?.close()
        service?.destroy()
        signOutApp()
        runBlocking { client.stop(); app.settingsDataStore.edit { it.clear() } }
        forgetFileProviderRoots()
        // Robolectric keeps this for the run; the device's default is no.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
    }

    private fun string(id: Int, vararg args: Any) = app.getString(id, *args)

    /** Runs the app's main thread until [condition] holds, or fails saying [what]. */
    private fun until(what: String, condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.mainClock.advanceTimeBy(50)
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what; core ${bus.coreState.value}, push ${(appGraph.realtimeClientProvider.get() as io.nautilus.android.client.panel.realtime.RealtimeClient).pushConnected.value}; the screen shows:\n" + compose.onRoot(useUnmergedTree = true).printToString())
    }

    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String) = compose.onAllNodes(hasText(text), useUnmergedTree = true)[0].performClick()

    /** Signed in through the app's session store, as a kept session is, then the launcher activity. */
    private fun startSignedIn() {
        panel.addAccount(email, "secret123")
        runBlocking { appAuth.repository.login(email, "secret123") }
        // The app in the front while its screen shows.
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        until("the shell on the nodes tab") { shows(string(R.string.nodes_title)) && shows(string(R.string.shell_tab_account)) }
    }

    /** After a tap on the orb: the notification permission first; granted, the VPN consent; given, the service starts. */
    private fun connectThroughThePrompts() {
        val consent = Intent("android.net.vpn.consent")
        ShadowVpnService.setPrepareResult(consent)
        var activity: Activity? = null
        scenario!!.onActivity { activity = it }
        until("the permission request") { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity!!.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(consent.action, asked.intent.action)
        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
        runRequestedServices()
        until("the orb protected") { bus.coreState.value == CoreState.Running && compose.onAllNodes(hasContentDescription("Connected", substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun orb() = compose.onAllNodes(hasContentDescription(string(R.string.home_a11y_disconnected)).or(hasContentDescription("Connected", substring = true)), useUnmergedTree = true)[0]

    /** The VPN service as Android runs it for the app: each start the app asked for, in order (a standby, a start, a stop). */
    private fun runRequestedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val running = service
            if (running == null) service = Robolectric.buildService(NautilusVpnService::class.java, intent).create().startCommand(0, 1)
            else running.withIntent(intent).startCommand(0, 2)
        }
    }

    @Test
    fun aKeptSessionStartsOnTheNodesTabAndTheThemeFollowsTheSetting() {
        runBlocking { app.settingsDataStore.edit { it[stringPreferencesKey("app_theme")] = "dark" } }
        startSignedIn()
        val luminance = luminance()
        assertTrue("a dark screen, got luminance $luminance", luminance < 60)
    }

    /** The screen's brightness at its left edge, a third of the way down (the background), as drawn. */
    private fun luminance(): Int {
        var luminance = 0
        scenario!!.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = android.graphics.Bitmap.createBitmap(view.width, view.height, android.graphics.Bitmap.Config.ARGB_8888)
            view.draw(android.graphics.Canvas(bitmap))
            val pixel = bitmap.getPixel(2, view.height / 3)
            luminance = (android.graphics.Color.red(pixel) + android.graphics.Color.green(pixel) + android.graphics.Color.blue(pixel)) / 3
        }
        return luminance
    }

    @Test
    fun theSettingsRowsOpenTheAppRoutingAndVpnPagesWhoseChangesTakeAndBackReturnsToTheTab() {
        startSignedIn()
        click(string(R.string.shell_tab_settings))
        until("the tools tab") { shows(string(R.string.tools_app_settings)) }
        click(string(R.string.tools_app_settings))
        until("the app page") { shows(string(R.string.cfg_theme_dark)) }
        click(string(R.string.cfg_theme_dark))
        until("the shell dark") { luminance() < 60 }
        // The page header's back arrow, its first button.
        val back = { compose.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[0].performClick() }
        back()
        until("the tools tab again") { !shows(string(R.string.cfg_theme_dark)) && shows(string(R.string.tools_logs)) }

        click(string(R.string.tools_routing))
        until("the per-app page") { shows(string(R.string.routing_desc)) }
        back()
        until("the tools tab again") { !shows(string(R.string.routing_desc)) && shows(string(R.string.tools_logs)) }

        click(string(R.string.tools_vpn))
        until("the VPN page") { shows(string(R.string.cfg_boot_start)) }
        click(string(R.string.cfg_boot_start))
        until("start on boot kept") { runBlocking { app.settingsDataStore.data.first() }[booleanPreferencesKey("boot_start")] == true }
        back()
        until("the tools tab again") { !shows(string(R.string.cfg_boot_start)) && shows(string(R.string.tools_logs)) }
    }

    @Test
    fun withTheNotificationCheckSkippedTheOrbGoesStraightToTheVpnConsent() {
        runBlocking { app.settingsDataStore.edit { it[booleanPreferencesKey("disable_notif_check")] = true } }
        startSignedIn()
        click(string(R.string.shell_tab_dashboard))
        until("the orb") { shows(string(R.string.home_tap_to_connect)) }
        val consent = Intent("android.net.vpn.consent")
        ShadowVpnService.setPrepareResult(consent)
        orb().performClick()
        var activity: Activity? = null
        scenario!!.onActivity { activity = it }
        until("the VPN consent") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        ShadowVpnService.setPrepareResult(null)
        assertEquals(consent.action, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun theShellShowsItsTabsOpensARouteAndClosesItWithBack() {
        startSignedIn()
        click(string(R.string.shell_tab_dashboard))
        until("the dashboard") { shows(string(R.string.home_tap_to_connect)) }
        click(string(R.string.shell_tab_sub))
        until("the subscription tab") { shows(string(R.string.sub_title)) }
        click(string(R.string.shell_tab_account))
        until("the account tab") { shows(string(R.string.account_logout)) }
        click(string(R.string.shell_tab_settings))
        until("the tools tab") { shows(string(R.string.tools_logs)) }
        click(string(R.string.tools_logs))
        until("the logs page") { shows(string(R.string.logs_filter_warn)) }
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        until("the tools tab again") { !shows(string(R.string.logs_filter_warn)) && shows(string(R.string.tools_logs)) }
    }

    @Test
    fun theOrbAsksForTheNotificationsAndTheVpnThenConnectsAndDisconnects() {
        startSignedIn()
        click(string(R.string.shell_tab_dashboard))
        until("the orb") { shows(string(R.string.home_tap_to_connect)) }
        orb().performClick()
        connectThroughThePrompts()

        orb().performClick()
        runRequestedServices()
        until("the orb offline") { bus.coreState.value == CoreState.Stopped && shows(string(R.string.home_tap_to_connect)) }
    }

    @Test
    fun aPlanThePanelCouldNotConfirmIsToldAndConnects() {
        panel.unreachable += "/user/subscribe"
        try {
            startSignedIn()
            val watchdog = appGraph.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog
            until("the plan unconfirmed") { watchdog.snapshot.value.subscriptionAccess() is SubscriptionAccess.Unconfirmed }
            click(string(R.string.shell_tab_dashboard))
            until("the orb") { shows(string(R.string.home_tap_to_connect)) }
            orb().performClick()
            until("the notice") { shows(string(R.string.shell_sub_unconfirmed_pass)) }
            connectThroughThePrompts()
        } finally {
            panel.unreachable.clear()
        }
    }

    @Test
    fun aLostPlanBlocksTheOrbWithANoticeThatOpensTheSubscriptionTab() {
        startSignedIn()
        until("the push channel") { panel.pusher.subscribed(email) > 0 }
        panel.setPlan(email, PlanState.Expired)
        until("the notice") { shows(string(R.string.sub_hint_renew)) }
        click(string(R.string.shell_got_it))
        click(string(R.string.shell_tab_dashboard))
        until("the orb") { shows(string(R.string.home_tap_to_connect)) }
        orb().performClick()
        until("the blocking notice") { shows(string(R.string.sub_cta_renew)) }
        click(string(R.string.sub_cta_renew))
        until("the subscription tab") { shows(string(R.string.sub_title)) }
        // Only the standby pre-warm of the nodes tab asked for the service; no connect did.
        val asked = generateSequence { shadowOf(app).nextStartedService }.map { it.action }.toList()
        assertTrue(asked.toString(), asked.all { it == NautilusVpnService.ACTION_STANDBY })
    }

    @Test
    fun theDrawerSwitchesTheRouteModeOfTheRunningCore() {
        startSignedIn()
        compose.onRoot().performTouchInput { swipeRight(startX = 2f, endX = centerX) }
        until("the drawer") { shows(string(R.string.mode_global)) }
        click(string(R.string.mode_global))
        until("the mode saved") { runBlocking { app.settingsDataStore.data.first() }[stringPreferencesKey("route_mode")] == "global" }
    }

    @Test
    fun theDrawersUpdateItemClosesTheDrawerOverTheUpdateSheet() {
        startSignedIn()
        until("the update found") { shows(string(R.string.update_available)) }
        compose.onRoot().performTouchInput { swipeRight(startX = 2f, endX = centerX) }
        until("the drawer") { shows(panel.update.versionName) }
        click(panel.update.versionName)
        until("the sheet") { shows(string(R.string.update_modal_download)) }
        // A tap on the sheet's button reaches it, not the drawer's scrim.
        click(string(R.string.update_modal_download))
        until("downloaded") { shows(string(R.string.update_settings_ready_title)) }
    }

    @Test
    fun signingOutAsksFirstThenShowsTheLoginScreen() {
        startSignedIn()
        click(string(R.string.shell_tab_account))
        until("the account tab") { shows(string(R.string.account_logout)) }
        click(string(R.string.account_logout))
        until("the confirmation") { shows(string(R.string.shell_logout_msg_idle)) }
        compose.onAllNodes(hasText(string(R.string.shell_logout_confirm)), useUnmergedTree = true).fetchSemanticsNodes()
        compose.onAllNodes(hasText(string(R.string.shell_logout_confirm)), useUnmergedTree = true).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        until("the log-out transition") { shows(string(R.string.auth_transition_logout_title)) }
        until("signed out") { !shows(string(R.string.shell_tab_account)) && !shows(string(R.string.auth_transition_logout_title)) }
    }

    @Test
    fun theBootErrorRetriesUntilThePanelAnswers() {
        val gone = stubs.PanelStub().apply { start(); close() }
        pointAppAt(gone)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        until("the boot error") { shows(string(R.string.fault_network_title)) && shows(string(R.string.common_retry)) }
        pointAppAt(panel)
        click(string(R.string.common_retry))
        until("the login screen") { !shows(string(R.string.fault_network_title)) && shows(string(R.string.auth_login_title)) }
    }

    @Test
    fun aRevokedSessionReturnsToTheLoginScreen() {
        startSignedIn()
        until("the push channel") { panel.pusher.subscribed(email) > 0 }
        panel.removeDevice(email, panel.account(email)!!.devices.keys.single())
        until("the login screen") { !shows(string(R.string.shell_tab_account)) && shows(string(R.string.auth_login_title)) }
    }

    @Test
    fun anUpdateIsAnnouncedThenItsChangelogDownloadsAndInstalls() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        startSignedIn()
        until("the snackbar") { shows(string(R.string.update_available)) }
        click(string(R.string.shell_tab_settings))
        until("the update row") { shows(string(R.string.tools_update_available_fmt, panel.update.versionName)) }
        click(string(R.string.tools_update_available_fmt, panel.update.versionName))
        until("the changelog") { shows("Faster start") && shows("Update from the app") }
        click(string(R.string.update_modal_download))
        until("the sheet offering it") { !shows("Faster start") && shows(string(R.string.update_modal_download)) }
        click(string(R.string.update_modal_download))
        until("downloaded") { shows(string(R.string.update_settings_ready_title)) }
        click(string(R.string.update_settings_ready_title))
        val installer = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "application/vnd.android.package-archive"), listOf(installer.action, installer.type))
    }
}
