package io.nautilus.android.ui.main;

public final class ResourceContentPresentation$Content implements ResourceContentPresentation {
    /**
     * Single shared instance. Content carries no data and always equals itself.
     */
    public static final ResourceContentPresentation$Content INSTANCE = new ResourceContentPresentation$Content();

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ResourceContentPresentation$Content)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 791619811;
    }

    @Override
    public final String toString() {
        return "Content";
    }
}
