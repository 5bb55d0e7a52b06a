package io.nautilus.android;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import io.nautilus.android.ui.main.GoogleSignInLauncher;

/**
 * Base class that {@code @HiltAndroidApp} stands for: it builds the singleton component on first
 * use and injects the application before its own onCreate body runs. Written by hand in place of
 * the Hilt processor's output.
 */
public abstract class Hilt_NautilusApplication extends Application implements GeneratedComponentManagerHolder {
    private boolean injected = false;

    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            // Mode 1 keeps the application context only.
            return DaggerNautilusApplication_HiltComponents_SingletonC.builder()
                    .applicationContextModule(new GoogleSignInLauncher(Hilt_NautilusApplication.this, 1))
                    .build();
        }
    });

    @Override
    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    @CallSuper
    @Override
    public void onCreate() {
        hiltInternalInject();
        super.onCreate();
    }

    protected void hiltInternalInject() {
        if (!injected) {
            injected = true;
            ((NautilusApplication_GeneratedInjector) generatedComponent())
                    .injectNautilusApplication(UnsafeCasts.<NautilusApplication>unsafeCast(this));
        }
    }
}
