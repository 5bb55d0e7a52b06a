package io.nautilus.android.ui.main;

public final class ResourceContentPresentation$Empty implements ResourceContentPresentation {
    /**
     * Single shared instance. Every Empty compares equal with one constant hash.
     */
    public static final ResourceContentPresentation$Empty INSTANCE = new ResourceContentPresentation$Empty();

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ResourceContentPresentation$Empty)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return -73364425;
    }

    @Override
    public final String toString() {
        return "Empty";
    }
}
