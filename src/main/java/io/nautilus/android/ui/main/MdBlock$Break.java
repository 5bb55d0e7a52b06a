package io.nautilus.android.ui.main;

public final class MdBlock$Break implements MdBlock {
    /**
     * Carries no content. One shared instance, and every Break compares equal.
     */
    public static final MdBlock$Break INSTANCE = new MdBlock$Break();

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof MdBlock$Break)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return 1856566426;
    }

    @Override
    public final String toString() {
        return "Break";
    }
}
