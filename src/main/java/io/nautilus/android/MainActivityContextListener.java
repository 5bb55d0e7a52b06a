/*
 * Injects MainActivity's settings the first time its context becomes available. The first callback
 * sets the activity's injected flag, then fills its settings from the settings store provider on
 * the activity component's singletonCImpl. Later callbacks return at once, so settings is assigned
 * only once.
 */
package io.nautilus.android;

import android.content.Context;
import androidx.activity.contextaware.OnContextAvailableListener;

import io.nautilus.android.client.settings.DataStoreSettingsStore;

public final class MainActivityContextListener implements OnContextAvailableListener {
    public final MainActivity this$0;

    public MainActivityContextListener(MainActivity activity) {
        super();
        this.this$0 = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        MainActivity mainActivity = this.this$0;
        if (mainActivity.injected) {
            return;
        }
        mainActivity.injected = true;
        // The casts require generatedComponent to return the activity component implementation;
        // any other type throws ClassCastException before settings is assigned.
        mainActivity.settings = (DataStoreSettingsStore) ((DaggerNautilusApplication_HiltComponents_SingletonC$ActivityCImpl) ((MainActivity_GeneratedInjector) mainActivity.generatedComponent())).singletonCImpl.settingsStoreProvider.get();
    }
}
