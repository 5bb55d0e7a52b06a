package io.nautilus.android.ui.main;

public final class ResourceContentPresentation$Loading implements ResourceContentPresentation {
    /**
     * Single shared instance. Loading here is separate from the legal modal's Loading.
     */
    public static final ResourceContentPresentation$Loading INSTANCE = new ResourceContentPresentation$Loading();

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ResourceContentPresentation$Loading)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 176739750;
    }

    @Override
    public final String toString() {
        return "Loading";
    }
}
