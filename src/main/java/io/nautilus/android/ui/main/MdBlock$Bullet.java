package io.nautilus.android.ui.main;

import androidx.compose.ui.text.AnnotatedString;

// A list item.
public final class MdBlock$Bullet implements MdBlock {
    /**
     * Inline formatting lives in the AnnotatedString spans. Equality compares both the text and
     * its spans.
     */
    public final AnnotatedString text;

    public MdBlock$Bullet(final AnnotatedString text) {
        this.text = text;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof MdBlock$Bullet)) return false;
        return text.equals(((MdBlock$Bullet) o).text);
    }

    @Override
    public final int hashCode() {
        return text.hashCode();
    }

    @Override
    public final String toString() {
        return "Bullet(text=" + text + ")";
    }
}
