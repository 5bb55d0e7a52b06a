/*
 * Publishes whether the app process is in the foreground as a StateFlow. The constructor attaches
 * a lifecycle observer whose onStart and onStop write true and false into a private mutable flow,
 * and collectors read that flow through its read-only view.
 */
package io.nautilus.android.client.panel.subscription;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/* Process-wide foreground state, driven by the process lifecycle's
   start and stop events. */
public final class ProcessForegroundSource {
    /**
     * Starts false, so readers see background until the first onStart arrives.
     */
    public final MutableStateFlow<Boolean> _foreground = StateFlowKt.MutableStateFlow(false);
    /**
     * Read-only view over _foreground, for collectors that must not write.
     */
    public final StateFlow<Boolean> foreground = FlowKt.asStateFlow(_foreground);

    public ProcessForegroundSource() {
        // Registering in the constructor ties each instance to its own observer; a lifecycle
        // already started replays onStart to a new observer, so the flag catches up at once.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                // Writing the value already held emits nothing new.
                _foreground.setValue(Boolean.TRUE);
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                _foreground.setValue(Boolean.FALSE);
            }
        });
    }
}
