/*
 * Represents markdown at block level in four shapes: a break, a list item, a heading with a level,
 * and a paragraph. Each shape that carries text holds an AnnotatedString and compares and hashes
 * by its fields, while Break is a single shared instance that equals any other Break.
 */
package io.nautilus.android.ui.main;

import androidx.compose.ui.text.AnnotatedString;

// Parsed markdown, block level.
public interface MdBlock {
    public final class Break implements MdBlock {
        /**
         * Reuse this instance; a Break carries no data, so every Break is equal and hashes to one
         * fixed constant.
         */
        public static final Break INSTANCE = new Break();

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Break)) return false;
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

    // A list item.
    public final class Bullet implements MdBlock {
        public final AnnotatedString text;

        public Bullet(final AnnotatedString text) {
            this.text = text;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Bullet)) return false;
            return text.equals(((Bullet) o).text);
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

    public final class Heading implements MdBlock {
        public final int level;

        public final AnnotatedString text;

        public Heading(final int level, final AnnotatedString text) {
            this.level = level;
            this.text = text;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Heading)) return false;
            final Heading h = (Heading) o;
            // Both level and text must match; the same text at another level is a different
            // heading.
            return level == h.level && text.equals(h.text);
        }

        @Override
        public final int hashCode() {
            // Level is weighted by 31 so it shifts the hash; for example level 2 adds 62 to the
            // text's hash, and level 3 adds 93.
            return text.hashCode() + Integer.hashCode(level) * 31;
        }

        @Override
        public final String toString() {
            return "Heading(level=" + level + ", text=" + text + ")";
        }
    }

    public final class Paragraph implements MdBlock {
        public final AnnotatedString text;

        public Paragraph(final AnnotatedString text) {
            this.text = text;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Paragraph)) return false;
            // A Paragraph and a Bullet with equal text are never equal to each other, since each
            // checks its own type first.
            return text.equals(((Paragraph) o).text);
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
}
