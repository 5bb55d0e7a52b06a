package io.nautilus.android.ui.main;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.ReadonlyStateFlow;
import kotlinx.coroutines.flow.StateFlowImpl;

// Developer mode unlock state, kept in memory only.
public abstract class DevMode {
    /**
     * The only writable handle. It starts false, so each new process begins locked.
     */
    public static final StateFlowImpl _unlocked = FlowKt.MutableStateFlow(Boolean.FALSE);

    // dev mode unlocked (in-memory)
    public static final ReadonlyStateFlow unlocked = FlowKt.asStateFlow(DevMode._unlocked);

    // Consecutive tap window: count + last-tap time.
    public static TapState taps = new TapState(0, 0L);
}
