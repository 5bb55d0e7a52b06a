package io.nautilus.android.service.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class that {@code @AndroidEntryPoint} stands for on the boot receiver: the receiver is
 * injected from the application's graph when the broadcast arrives. Written by hand in place of
 * the Hilt processor's output.
 */
public abstract class Hilt_BootReceiver extends BroadcastReceiver {
    private volatile boolean injected = false;

    private final Object injectedLock = new Object();

    @CallSuper
    @Override
    public void onReceive(Context context, Intent intent) {
        inject(context);
    }

    protected void inject(Context context) {
        if (!injected) {
            synchronized (injectedLock) {
                if (!injected) {
                    ((BootReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context))
                            .injectBootReceiver(UnsafeCasts.<BootReceiver>unsafeCast(this));
                    injected = true;
                }
            }
        }
    }
}
