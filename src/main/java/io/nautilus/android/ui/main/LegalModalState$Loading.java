package io.nautilus.android.ui.main;

// Load in progress.
public final class LegalModalState$Loading implements LegalModalState {
    /**
     * One shared instance. Every Loading compares equal and has the same fixed hash.
     */
    public static final LegalModalState$Loading INSTANCE = new LegalModalState$Loading();

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof LegalModalState$Loading)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 1365910622;
    }

    @Override
    public final String toString() {
        return "Loading";
    }
}
