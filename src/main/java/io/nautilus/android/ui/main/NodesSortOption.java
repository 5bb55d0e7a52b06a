/*
 * Holds one row of the sort menu as an immutable value: the sort mode, its label resource and two
 * display flags, compared and hashed by all four.
 */
package io.nautilus.android.ui.main;

import io.nautilus.android.viewmodel.SortMode;

// One row of the "Sort by" menu. Carries its own label resource.
public final class NodesSortOption {
    public final SortMode mode;

    public final int labelRes;

    public final boolean selected;

    public final boolean showsAscending;

    public NodesSortOption(
            final SortMode mode,
            final int labelRes,
            final boolean selected,
            final boolean showsAscending
    ) {
        this.mode = mode;
        this.labelRes = labelRes;
        this.selected = selected;
        this.showsAscending = showsAscending;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof NodesSortOption)) return false;
        final NodesSortOption other = (NodesSortOption) o;
        // mode is compared by reference, so equal modes must be the same object.
        return mode == other.mode
            && labelRes == other.labelRes
            && selected == other.selected
            && showsAscending == other.showsAscending;
    }

    @Override
    public final int hashCode() {
        int h = mode.hashCode();
        h = h * 31 + labelRes;
        // Booleans fold in as 1231 for true and 1237 for false, the values Boolean.hashCode uses;
        // with mode hash m, label r, selected and not ascending, the result is
        // ((m*31+r)*31+1231)*31+1237.
        h = h * 31 + (selected ? 1231 : 1237);
        h = h * 31 + (showsAscending ? 1231 : 1237);
        return h;
    }

    @Override
    public final String toString() {
        return "NodesSortOption(mode=" + mode + ", labelRes=" + labelRes + ", selected=" + selected + ", showsAscending=" + showsAscending + ")";
    }
}
