package io.nautilus.android

import dagger.hilt.android.HiltAndroidApp
import io.nautilus.android.client.panel.realtime.RealtimeDriver
import io.nautilus.android.client.panel.subscription.SubscriptionSync
import io.nautilus.android.client.panel.subscription.WatchdogDriver
import io.nautilus.android.update.UpdateCheckCoordinator
import io.sentry.android.core.SentryAndroid
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltAndroidApp
class NautilusApplication : Hilt_NautilusApplication() {

    /** Driver started first, for the whole lifetime of the process. */
    @Inject lateinit var watchdogDriver: WatchdogDriver

    /** Subscription runtime, activated once per process. */
    @Inject lateinit var subscriptionSync: SubscriptionSync

    /** Driver of the realtime tasks, started at process boot. */
    @Inject lateinit var realtimeDriver: RealtimeDriver

    /** Update checks, run once per process start. */
    @Inject lateinit var updateCheckCoordinator: UpdateCheckCoordinator

    override fun onCreate() {
        // Hilt injects the lateinit fields during super.onCreate(), so none of them can be read
        // before this call.
        super.onCreate()

        // Sentry is initialised only when a DSN is configured.
        val dsn = "YOUR_SENTRY_DSN".trim()
        // A whitespace-only DSN trims to empty, so Sentry stays uninitialised.
        if (dsn.isNotEmpty()) {
            SentryAndroid.init(this, SentryConfig(dsn))
        }

        watchdogDriver.begin()

        realtimeDriver.begin()

        subscriptionSync.activate()

        // Cancel a job left over from an earlier onCreate before starting a new check.
        updateCheckCoordinator.foregroundJob?.cancel()
        // The job is kept on the coordinator so a later onCreate can cancel it; onCreate returns
        // without waiting for checkForeground.
        updateCheckCoordinator.foregroundJob = updateCheckCoordinator.scope.launch {
            updateCheckCoordinator.checkForeground()
        }
    }
}
