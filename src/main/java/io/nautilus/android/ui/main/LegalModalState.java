/*
 * Models the legal modal's three states: a load in progress, a failure carrying an AppFault, and a
 * loaded list of parsed blocks. Loading is a single shared instance, while Error and Loaded each
 * wrap one value and base equality and hashing on it, so a caller can compare an old and a new
 * state to tell whether anything changed.
 */
package io.nautilus.android.ui.main;

import io.nautilus.android.client.fault.AppFault;
import java.util.ArrayList;

public interface LegalModalState {
    // Loading failed.
    public final class Error implements LegalModalState {
        public final AppFault fault;

        public Error(final AppFault fault) {
            this.fault = fault;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Error)) return false;
            // Matches only when both hold the very same fault object, not merely equal faults.
            return fault == ((Error) o).fault;
        }

        @Override
        public final int hashCode() {
            // Throws if fault is null, so the constructor expects a non-null fault.
            return fault.hashCode();
        }

        @Override
        public final String toString() {
            return "Error(fault=" + fault + ")";
        }
    }

    // Markdown parsed, ready to render.
    public final class Loaded implements LegalModalState {
        public final ArrayList blocks;

        public Loaded(final ArrayList blocks) {
            this.blocks = blocks;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Loaded)) return false;
            // Compares the lists element by element, so two separately built lists with equal
            // blocks count as the same state.
            return blocks.equals(((Loaded) o).blocks);
        }

        @Override
        public final int hashCode() {
            return blocks.hashCode();
        }

        @Override
        public final String toString() {
            return "Loaded(blocks=" + blocks + ")";
        }
    }

    // Load in progress.
    public final class Loading implements LegalModalState {
        public static final Loading INSTANCE = new Loading();

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Loading)) return false;
            return true;
        }

        @Override
        public final int hashCode() {
            return 1365910622;
        }

        @Override
        public final String toString() {
            return "Loading";
        }
    }
}
