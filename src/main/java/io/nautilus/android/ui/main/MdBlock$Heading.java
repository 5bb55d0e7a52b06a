package io.nautilus.android.ui.main;

import androidx.compose.ui.text.AnnotatedString;

public final class MdBlock$Heading implements MdBlock {
    /**
     * Stored as given with no range check.
     */
    public final int level;

    public final AnnotatedString text;

    public MdBlock$Heading(final int level, final AnnotatedString text) {
        this.level = level;
        this.text = text;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof MdBlock$Heading)) return false;
        final MdBlock$Heading h = (MdBlock$Heading) o;
        return level == h.level && text.equals(h.text);
    }

    @Override
    public final int hashCode() {
        // Level is weighted by 31, so the same text at levels 1 and 2 hashes differently.
        return text.hashCode() + Integer.hashCode(level) * 31;
    }

    @Override
    public final String toString() {
        return "Heading(level=" + level + ", text=" + text + ")";
    }
}
