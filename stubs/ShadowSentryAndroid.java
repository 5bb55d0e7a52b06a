/*
 * Stands in for the start of Sentry's Android SDK (the crash-reporting service, which cannot be
 * reached here): the app hands SentryAndroid.init a configuration with the placeholder DSN it was
 * built with ("YOUR_SENTRY_DSN"), which the real SDK rejects. This Robolectric shadow applies the
 * app's configuration to a fresh options object, as the SDK would, and starts no reporting. src/test/resources/robolectric.properties registers it for every test and the start.
 */
package stubs;

import android.content.Context;
import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SentryAndroid.class, isInAndroidSdk = false)
public class ShadowSentryAndroid {
    @Implementation
    public static void init(Context context, Sentry.OptionsConfiguration<SentryAndroidOptions> configuration) {
        SentryAndroidOptions options = new SentryAndroidOptions();
        configuration.configure(options);
    }
}
