package io.nautilus.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ActivityScenario
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.panel.auth.AuthState
import io.nautilus.android.client.panel.realtime.RealtimeClient
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.client.panel.subscription.SubscriptionSync
import io.nautilus.android.client.panel.subscription.WatchdogDriver
import io.nautilus.android.client.panel.subscription.subscriptionAccess
import io.nautilus.android.update.UpdateCheckCoordinator
import io.nautilus.android.update.UpdateUiState
import java.io.File
import java.time.Duration
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.xflash.android.R
import stubs.ShadowPanelSetting

/**
 * Not a test (its name does not end in Test): `mvn -B -Pstart test` starts the app through its
 * manifest's launcher under Robolectric, against the panel and core stand-ins, twice: first signed
 * out, where it signs in through the login form as a user would, then again with the session the
 * first start kept. After each step it prints what the screen shows (its text), writes a
 * screenshot (target/start-*.png), and prints what the app's drivers did, what reached the panel
 * stand-in and what the app logged.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class StartApp {
    companion object {
        private const val EMAIL = "demo@nautilus.test"
        private const val PASSWORD = "demo1234"

        /** The run's panel stand-in, which each start is pointed at, one for both starts, as a panel outlives the app's process. */
        private val panel by lazy { ShadowPanelSetting.panel.apply { addAccount(EMAIL, PASSWORD) } }
    }

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun a_firstStartSignedOut() {
        // The demo account exists before the app starts.
        panel.account(EMAIL)
        val scenario = launch()
        runUntil(R.string.auth_login_title)
        report("first start, signed out", scenario, "start-1-signed-out")

        println("== signing in as $EMAIL through the login form")
        val app = RuntimeEnvironment.getApplication()
        val fields = compose.onAllNodes(hasSetTextAction(), useUnmergedTree = true)
        fields[0].performTextInput(EMAIL)
        fields[1].performTextInput(PASSWORD)
        // The form's button, the last "Sign in" that takes a tap (the flow switch above it reads the same).
        compose.onAllNodes(hasText(app.getString(R.string.auth_flow_login)).and(hasClickAction())).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        runUntil(R.string.shell_tab_account)
        report("first start, signed in", scenario, "start-2-signed-in")
        scenario.close()
    }

    @Test
    fun b_secondStartSignedIn() {
        val scenario = launch()
        runUntil(R.string.shell_tab_account)
        report("second start, with the kept session", scenario, "start-3-second-start")
        scenario.close()
    }

    /** The app as the launcher starts it: the package's MAIN/LAUNCHER activity, in the foreground. */
    private fun launch(): ActivityScenario<Activity> {
        val app = RuntimeEnvironment.getApplication() as NautilusApplication
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("no launcher activity in the manifest")
        println("Application ${app.javaClass.name}, launcher ${intent.component?.className}")
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        return ActivityScenario.launch(intent)
    }

    /**
     * Lets the app run, its main thread and its Compose clock included, until the screen shows the
     * text [id] (the requests to the stand-ins take real time), then one second more.
     */
    private fun runUntil(id: Int) {
        val text = RuntimeEnvironment.getApplication().getString(id)
        val deadline = System.currentTimeMillis() + 20_000
        while (compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(20)
        }
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
        }
    }

    private fun report(title: String, scenario: ActivityScenario<Activity>, shot: String) {
        val graph = appGraph
        println("\n=== $title ===")
        val texts = compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
            node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } +
                node.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }.map { "($it)" }
        }
        println("screen: " + texts.joinToString(" | "))
        scenario.onActivity { activity ->
            // onRoot().captureToImage() hangs under Robolectric; the decor view is drawn instead.
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/$shot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("wrote target/$shot.png (${bitmap.width}x${bitmap.height})")
        }
        val auth = (graph.authRepositoryProvider.get() as io.nautilus.android.client.panel.auth.DefaultAuthRepository).authState.value
        val update = (graph.updateCheckCoordinatorProvider.get() as UpdateCheckCoordinator).state.value
        println("auth: $auth${if (auth == AuthState.Authenticated) "" else " (signed out)"}")
        println("drivers: watchdog ${if ((graph.watchdogDriverProvider.get() as WatchdogDriver).running) "polling" else "idle"}, " +
            "push ${if ((graph.realtimeClientProvider.get() as RealtimeClient).pushConnected.value) "connected" else "off"}, " +
            "sync ${(graph.subscriptionSyncProvider.get() as SubscriptionSync).state.value}, " +
            "update check ${(update as? UpdateUiState.Available)?.let { "found ${it.update.versionName}" } ?: update}")
        println("subscription: ${(graph.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog).snapshot.value.subscriptionAccess()}")
        val config = (graph.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore).read()
        println("stored subscription config: ${config?.let { "${it.yaml.length} bytes" } ?: "none"}")
        println("reached the panel stand-in: ${panel.requestLog().groupingBy { it }.eachCount()}")
        println("app log:")
        (graph.appLogProvider.get() as AppLog).entries.value.forEach { println("  ${it.level} ${it.type} ${it.message}") }
    }
}
