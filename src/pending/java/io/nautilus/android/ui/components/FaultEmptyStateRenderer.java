/*
 * Captures the arguments of an EmptyStateKt.FaultEmptyState call (the fault, click handler,
 * modifier and enabled flag) and replays them with the composer it is invoked with.
 */
package io.nautilus.android.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import io.nautilus.android.client.fault.AppFault;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class FaultEmptyStateRenderer implements Function2 {
    public final AppFault fault;

    public final Function0 onClick;

    public final Modifier modifier;

    public final boolean enabled;

    public final int changed;

    public final int defaultFlags;

    public FaultEmptyStateRenderer(AppFault fault, Function0 onClick, Modifier modifier, boolean enabled, int changed, int defaultFlags) {
        this.fault = fault;
        this.onClick = onClick;
        this.modifier = modifier;
        this.enabled = enabled;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public Object invoke(Object r, Object i) {
        // The first argument must be a GapComposer or the cast throws; the second argument is
        // ignored.
        GapComposer composer = (GapComposer) r;
        // Bit 0 is set on the captured changed flags and the result goes through
        // updateChangedFlags. defaultFlags are forwarded exactly as captured.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
        EmptyStateKt.FaultEmptyState(fault, onClick, modifier, enabled, composer, updateChangedFlags, defaultFlags);
        return Unit.INSTANCE;
    }
}
