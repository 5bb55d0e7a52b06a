/*
 * Wraps one changelog line as an immutable value that compares and hashes by its text.
 */
package io.nautilus.android.ui.main;

// One release-notes entry.
public final class UpdateChangelogEntry {
    public final String text;

    public UpdateChangelogEntry(final String text) {
        this.text = text;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof UpdateChangelogEntry)) return false;
        return text.equals(((UpdateChangelogEntry) o).text);
    }

    @Override
    public final int hashCode() {
        // Equal texts give equal hashes, which keeps this consistent with equals; text must be
        // non-null here.
        return text.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "UpdateChangelogEntry(text=" + text + ", scope=" + null + ")";
    }
}
