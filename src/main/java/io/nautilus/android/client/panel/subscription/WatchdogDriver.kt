package io.nautilus.android.client.panel.subscription

import io.nautilus.android.client.CoreState
import io.nautilus.android.client.panel.auth.AuthState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class WatchdogDriver(
    val watchdog: DefaultAvailabilityWatchdog,
    val authState: StateFlow<AuthState>,
    val foregroundSource: ProcessForegroundSource,
    val coreState: StateFlow<CoreState>,
    val scope: CoroutineScope,
) {
    /**
     * Starts false, and only [WatchdogDriverCollector] changes it; other code can read it but not set it.
     */
    var running: Boolean = false
        internal set

    /** The tunnel is up, so an invalidation now cuts a connection. */
    fun isConnected(): Boolean = coreState.value == CoreState.Running

    /**
     * Runs the watchdog while signed in and the app is in the foreground or the core is starting
     * or running ([WatchdogDriverCollector]); called once, at the app's start.
     */
    fun begin() {
        val lastAuth = Ref.ObjectRef<AuthState>().apply { element = AuthState.Unknown }
        scope.launch {
            combine(authState, foregroundSource.foreground, coreState, ::Triple)
                .collect(WatchdogDriverCollector(lastAuth, Ref.BooleanRef(), this@WatchdogDriver))
        }
    }
}
