package io.nautilus.android

import io.sentry.IScope
import io.sentry.ScopeCallback
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroidOptions

/**
 * Sentry SDK configuration: sets the DSN, the release and the environment,
 * and keeps default PII collection off.
 */
class SentryConfig(private val dsn: String) :
    Sentry.OptionsConfiguration<SentryAndroidOptions>,
    ScopeCallback {

    /**
     * SentryAndroid.init calls this with the options. Release and environment are fixed values, so
     * every event carries the same ones.
     */
    override fun configure(options: SentryAndroidOptions) {
        options.dsn = dsn
        // Format `NAME@VERSION+NUMBER`.
        options.release = "org.xflash.android@0.4.14+414"
        options.environment = "release"
        options.isSendDefaultPii = false
    }
    override fun run(scope: IScope) {
        // Reports the captured value as the current screen.
        scope.screen = dsn
    }
}
