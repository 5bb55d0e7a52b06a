/*
 * Turns each emitted triple of auth state, a requested flag and core state into starting or
 * stopping the watchdog loop owned by driver. Two shared refs carry state between emissions.
 * refLastSync holds the previous auth, so sessionEdge can classify the transition. refSeeded marks
 * a fresh login until the next bootstrap consumes it. Sign-out clears the loop, snapshot and cache
 * file before the run decision is made.
 */
package io.nautilus.android.client.panel.subscription

import io.nautilus.android.client.CoreState
import io.nautilus.android.client.panel.auth.AuthState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Dispatches WatchdogDriver start/stop on the auth × CoreState edges.
 */
class WatchdogDriverCollector(private val refLastSync: Ref.ObjectRef<AuthState>, private val refSeeded: Ref.BooleanRef, private val driver: WatchdogDriver) :
    FlowCollector<Triple<AuthState, Boolean, CoreState>> {
    
    override suspend fun emit(triple: Triple<AuthState, Boolean, CoreState>) {
        val (auth, requested, inner) = triple
        try {
            // The previous auth is read here, before it is overwritten with the current value
            // below.
            when (sessionEdge(refLastSync.element, auth)) {
                SessionEdge.FreshLogin -> {
                    refSeeded.element = true
                }
                
                SessionEdge.SignedOut -> {
                    // Stop the watchdog loop and drop the stored availability snapshot.
                    val watchdog = driver.watchdog
                    watchdog.loopJob?.cancel()
                    watchdog.loopJob = null
                    watchdog.state.mutableSnapshot.value = AvailabilitySnapshot(null, null, null)
                    try {
                        watchdog.cache.file.delete()
                    } catch (e: Throwable) {
                    }
                }
                
                else -> {
                }
            }
            refLastSync.element = auth
            // Example: Authenticated with requested false and core Starting gives true, while any
            // auth other than Authenticated gives false whatever the other two values are.
            val shouldRun =
                auth == AuthState.Authenticated &&
                    (requested || inner is CoreState.Running || inner is CoreState.Starting)
            when {
                shouldRun && !driver.running -> {
                    val watchdog = driver.watchdog
                    // Bootstrap failures don't prevent the loop from starting.
                    runCatching { watchdog.bootstrap(refSeeded.element) }
                    // Only one bootstrap sees the fresh-login flag, so later restarts in the same
                    // session bootstrap as not seeded.
                    refSeeded.element = false
                    watchdog.isConnected = { driver.isConnected() }
                    val loopJob = watchdog.loopJob
                    // A loop job that is still active is kept instead of launching a second one.
                    if (loopJob == null || !loopJob.isActive) {
                        watchdog.loopJob = driver.scope.launch { watchdog.runLoop() }
                    }
                    driver.running = true
                }
                !shouldRun && driver.running -> {
                    val watchdog = driver.watchdog
                    watchdog.loopJob?.cancel()
                    watchdog.loopJob = null
                    driver.running = false
                }
            }
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so it still propagates, while other exceptions are dropped
            // so one failing emission does not end the collection.
            throw ce
        } catch (e: Exception) {
        }
    }
}
