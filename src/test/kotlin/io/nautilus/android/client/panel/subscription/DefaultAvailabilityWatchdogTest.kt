package io.nautilus.android.client.panel.subscription

import io.nautilus.android.appAuth
import io.nautilus.android.appGraph
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.bus.CoreStateBus
import io.nautilus.android.pointAppAt
import io.nautilus.android.signOutApp
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.PanelStub
import stubs.PanelStub.PlanState

/** The app's availability watchdog and a driver over it against the panel stand-in's plan states. */
@RunWith(RobolectricTestRunner::class)
class DefaultAvailabilityWatchdogTest {
    private val panel = PanelStub().apply { start() }
    private val email = "ann@nautilus.test"
    private val watchdog = appGraph.availabilityWatchdogProvider.get() as DefaultAvailabilityWatchdog

    @Before
    fun signIn() = runBlocking {
        pointAppAt(panel)
        panel.addAccount(email, "secret123")
        appAuth.repository.login(email, "secret123")
    }

    @After
    fun stop() {
        panel.close()
        signOutApp()
    }

    @Test
    fun precheckTellsEachPlanStateThePanelReports() = runBlocking {
        assertEquals(Precheck(null, true), watchdog.precheck())
        val expected = mapOf(
            PlanState.Available to Precheck(null, true),
            PlanState.Expired to Precheck(InvalidationReason.Expired, false),
            PlanState.TrafficDepleted to Precheck(InvalidationReason.TrafficDepleted, false),
            PlanState.Suspended to Precheck(InvalidationReason.Suspended, false),
            PlanState.NoPlan to Precheck(InvalidationReason.NoSubscription, false),
        )
        for ((state, precheck) in expected) {
            panel.setPlan(email, state)
            watchdog.refresh(force = true)
            assertEquals(state.name, precheck, watchdog.precheck())
        }
    }

    @Test
    fun aFailedPollLeavesAccessUnconfirmed() = runBlocking {
        panel.close()
        watchdog.bootstrap(clearSnapshot = true)
        assertEquals(Precheck(InvalidationReason.Unconfirmed, false), watchdog.precheck())
    }

    @Test
    fun theDriverPollsWhileTheTunnelRunsAndTellsWhenAccessIsLost() = runTest {
        val bus = CoreStateBus().apply { publish(CoreState.Running) }
        val driver = WatchdogDriver(watchdog, appAuth.repository.authState, ProcessForegroundSource(), bus.coreState, backgroundScope)
        val lost = async(start = CoroutineStart.UNDISPATCHED) { watchdog.invalidations.first() }
        driver.begin()
        watchdog.snapshot.first { it.data != null }
        assertEquals(SubscriptionAccess.Available.INSTANCE, watchdog.snapshot.value.subscriptionAccess())

        // The loop's next poll, minutes later, finds the plan expired.
        panel.setPlan(email, PlanState.Expired)
        assertEquals(Invalidation(InvalidationReason.Expired, true), lost.await())
        assertEquals(true, driver.running)
    }
}
