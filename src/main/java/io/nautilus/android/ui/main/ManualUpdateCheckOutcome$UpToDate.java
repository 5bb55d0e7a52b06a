package io.nautilus.android.ui.main;

// Already on the latest version.
public final class ManualUpdateCheckOutcome$UpToDate {
    /**
     * Single shared instance with constant hash. All UpToDate values compare equal.
     */
    public static final ManualUpdateCheckOutcome$UpToDate INSTANCE = new ManualUpdateCheckOutcome$UpToDate();

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ManualUpdateCheckOutcome$UpToDate)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 842467756;
    }

    @Override
    public final String toString() {
        return "UpToDate";
    }
}
