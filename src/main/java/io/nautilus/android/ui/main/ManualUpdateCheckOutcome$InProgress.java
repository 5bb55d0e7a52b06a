package io.nautilus.android.ui.main;

// The update check is running.
public final class ManualUpdateCheckOutcome$InProgress {
    /**
     * Single shared instance. Any InProgress equals any other and hashes to the same constant.
     */
    public static final ManualUpdateCheckOutcome$InProgress INSTANCE = new ManualUpdateCheckOutcome$InProgress();

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ManualUpdateCheckOutcome$InProgress)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 763573978;
    }

    @Override
    public final String toString() {
        return "InProgress";
    }
}
