package io.nautilus.android.ui.main;

import androidx.compose.ui.text.AnnotatedString;

public final class MdBlock$Paragraph implements MdBlock {
    /**
     * Inline formatting is kept as spans. Two paragraphs are equal only if text and spans match.
     */
    public final AnnotatedString text;

    public MdBlock$Paragraph(final AnnotatedString text) {
        this.text = text;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof MdBlock$Paragraph)) return false;
        return text.equals(((MdBlock$Paragraph) o).text);
    }

    @Override
    public final int hashCode() {
        return text.hashCode();
    }

    @Override
    public final String toString() {
        return "Paragraph(text=" + text + ")";
    }
}
