package io.nautilus.android.service;

import android.net.VpnService;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class that {@code @AndroidEntryPoint} stands for on the VPN service: the service is
 * injected from the application's graph before its own onCreate body runs. Written by hand in
 * place of the Hilt processor's output.
 */
public abstract class Hilt_NautilusVpnService extends VpnService implements GeneratedComponentManagerHolder {
    private volatile ServiceComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    @CallSuper
    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }

    @Override
    public final ServiceComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new ServiceComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    protected void inject() {
        if (!injected) {
            injected = true;
            ((NautilusVpnService_GeneratedInjector) this.generatedComponent())
                    .injectNautilusVpnService(UnsafeCasts.<NautilusVpnService>unsafeCast(this));
        }
    }
}
