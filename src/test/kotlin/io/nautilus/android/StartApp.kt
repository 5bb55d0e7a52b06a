package io.nautilus.android

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.panel.realtime.RealtimeClient
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.client.panel.subscription.SubscriptionSync
import io.nautilus.android.client.panel.subscription.WatchdogDriver
import io.nautilus.android.client.panel.subscription.subscriptionAccess
import io.nautilus.android.update.UpdateCheckCoordinator
import io.nautilus.android.update.UpdateUiState
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.BootViewModel
import kotlinx.coroutines.runBlocking
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import stubs.ShadowPanelSetting

/**
 * Not a test (its name does not end in Test): `mvn -B -Pstart test` starts the app through its
 * manifest under Robolectric, against the panel and core stand-ins, twice: first signed out (then
 * signed in as the login form would), then again with the session the first start kept. Each start
 * runs a few seconds and prints what the first screen's view models show, what reached the panel
 * stand-in and what the app logged. MainActivity's UI still waits in src/pending, so the start
 * launches the Application; its screen and screenshot come when MainActivity compiles.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class StartApp {
    companion object {
        private const val EMAIL = "demo@nautilus.test"
        private const val PASSWORD = "demo1234"

        /** The run's panel stand-in, which each start is pointed at, one for both starts, as a panel outlives the app's process. */
        private val panel by lazy { ShadowPanelSetting.panel.apply { addAccount(EMAIL, PASSWORD) } }
    }

    @Test
    fun a_firstStartSignedOut() {
        // The demo account exists before the app starts.
        panel.account(EMAIL)
        RuntimeEnvironment.getApplication() as NautilusApplication
        val screen = FirstScreen()
        run(4)
        report("first start, signed out", screen)

        println("== signing in as $EMAIL, as the login form would")
        screen.auth.login(EMAIL, PASSWORD) {}
        run(6)
        report("first start, signed in", screen)
    }

    @Test
    fun b_secondStartSignedIn() {
        RuntimeEnvironment.getApplication() as NautilusApplication
        val screen = FirstScreen()
        run(6)
        report("second start, with the kept session", screen)
    }

    /**
     * The first screen's view models, made through the app's graph as hiltViewModel() would; the
     * app is in the foreground while its screen shows.
     */
    private class FirstScreen {
        init {
            (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        private val viewModels = appGraph.retainedComponentBuilder()
            .savedStateHandleHolder(SavedStateHandleHolder(null)).build()
            .let { `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityCImpl`(appGraph, it as `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl`) }
            .getViewModelComponentBuilder().savedStateHandle(SavedStateHandle()).viewModelLifecycle(RetainedLifecycleImpl()).build()
            as `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl`
        val boot = viewModels.bootViewModelProvider.get() as BootViewModel
        val auth = (viewModels.authViewModelProvider.get() as AuthViewModel).also {
            // NautilusApp restores the stored session when it first shows.
            runBlocking { it.reconcileLostSession() }
        }
    }

    /** Lets the app run for [seconds], its main thread included. */
    private fun run(seconds: Int) {
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    private fun report(title: String, screen: FirstScreen) {
        val graph = appGraph
        println("\n=== $title ===")
        println("screen: MainActivity's UI is pending; the Application started. Its first screen's view models show:")
        println("  boot: ${screen.boot.state.value::class.simpleName}, auth: ${screen.auth.authState.value}")
        val update = (graph.updateCheckCoordinatorProvider.get() as UpdateCheckCoordinator).state.value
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
