package io.nautilus.android.ui.main;

import io.nautilus.android.client.fault.AppFault;

// Loading failed.
public final class LegalModalState$Error implements LegalModalState {
    public final AppFault fault;

    public LegalModalState$Error(final AppFault fault) {
        this.fault = fault;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof LegalModalState$Error)) return false;
        // Faults are compared by reference, so two distinct but equal faults make unequal states.
        return fault == ((LegalModalState$Error) o).fault;
    }

    @Override
    public final int hashCode() {
        return fault.hashCode();
    }

    @Override
    public final String toString() {
        return "Error(fault=" + fault + ")";
    }
}
