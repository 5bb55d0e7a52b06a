package io.nautilus.android.ui.main;

import io.nautilus.android.client.fault.AppFault;

// The update check failed.
public final class ManualUpdateCheckOutcome$Failed {
    public final AppFault fault;

    public ManualUpdateCheckOutcome$Failed(final AppFault fault) {
        this.fault = fault;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ManualUpdateCheckOutcome$Failed)) return false;
        // The fault is compared by reference, not with equals().
        return fault == ((ManualUpdateCheckOutcome$Failed) o).fault;
    }

    @Override
    public final int hashCode() {
        return fault.hashCode();
    }

    @Override
    public final String toString() {
        return "Failed(fault=" + fault + ")";
    }
}
