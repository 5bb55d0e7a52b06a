package io.nautilus.android.ui.main;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

// Developer mode unlock state, kept in memory only.
public abstract class DevMode {
    /**
     * The only writable handle. It starts false, so each new process begins locked.
     */
    public static final MutableStateFlow<Boolean> _unlocked = StateFlowKt.MutableStateFlow(Boolean.FALSE);

    // dev mode unlocked (in-memory)
    public static final StateFlow<Boolean> unlocked = FlowKt.asStateFlow(DevMode._unlocked);

    // Consecutive tap window: count + last-tap time.
    public static TapState taps = new TapState(0, 0L);
}
