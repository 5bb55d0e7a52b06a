package io.nautilus.android.ui.main;

// An update was found.
public final class ManualUpdateCheckOutcome$UpdateAvailable {
    /**
     * Single shared instance. Carries no data, so every UpdateAvailable is equal.
     */
    public static final ManualUpdateCheckOutcome$UpdateAvailable INSTANCE = new ManualUpdateCheckOutcome$UpdateAvailable();

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ManualUpdateCheckOutcome$UpdateAvailable)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 1092766872;
    }

    @Override
    public final String toString() {
        return "UpdateAvailable";
    }
}
