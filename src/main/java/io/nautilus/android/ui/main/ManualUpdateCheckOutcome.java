package io.nautilus.android.ui.main;

import io.nautilus.android.client.fault.AppFault;

/** The outcome of an update check that the user started by hand. */
public interface ManualUpdateCheckOutcome {
    // The update check failed.
    public final class Failed implements ManualUpdateCheckOutcome {
        public final AppFault fault;

        public Failed(final AppFault fault) {
            this.fault = fault;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Failed)) return false;
            // The fault is compared by reference, not with equals().
            return fault == ((Failed) o).fault;
        }

        @Override
        public final int hashCode() {
            return fault.hashCode();
        }

        @Override
        public final String toString() {
            return "Failed(fault=" + fault + ")";
        }
    }

    // The update check is running.
    public final class InProgress implements ManualUpdateCheckOutcome {
        /**
         * Single shared instance. Any InProgress equals any other and hashes to the same constant.
         */
        public static final InProgress INSTANCE = new InProgress();

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof InProgress)) return false;
            return true;
        }

        @Override
        public final int hashCode() {
            return 763573978;
        }

        @Override
        public final String toString() {
            return "InProgress";
        }
    }

    // Already on the latest version.
    public final class UpToDate implements ManualUpdateCheckOutcome {
        /**
         * Single shared instance with constant hash. All UpToDate values compare equal.
         */
        public static final UpToDate INSTANCE = new UpToDate();

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof UpToDate)) return false;
            return true;
        }

        @Override
        public final int hashCode() {
            return 842467756;
        }

        @Override
        public final String toString() {
            return "UpToDate";
        }
    }

    // An update was found.
    public final class UpdateAvailable implements ManualUpdateCheckOutcome {
        /**
         * Single shared instance. Carries no data, so every UpdateAvailable is equal.
         */
        public static final UpdateAvailable INSTANCE = new UpdateAvailable();

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof UpdateAvailable)) return false;
            return true;
        }

        @Override
        public final int hashCode() {
            return 1092766872;
        }

        @Override
        public final String toString() {
            return "UpdateAvailable";
        }
    }
}
