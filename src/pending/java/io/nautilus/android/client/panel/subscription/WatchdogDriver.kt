package io.nautilus.android.client.panel.subscription

import io.nautilus.android.client.panel.auth.AuthState
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.internal.ContextScope

internal class WatchdogDriver(
    val watchdog: DefaultAvailabilityWatchdog,
    val authState: StateFlow<AuthState>,
    val foregroundSource: ProcessForegroundSource,
    val coreState: StateFlow<*>,
    private val scope: ContextScope,
) {
    /**
     * Starts false, and only this class can change it; other code can read it but not set it.
     */
    var running: Boolean = false
        private set
}
