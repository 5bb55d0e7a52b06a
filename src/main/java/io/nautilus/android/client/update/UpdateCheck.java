/*
 * Models an update check as one of two results: Available carries the found AppUpdate and takes
 * its equality and hash from it, while UpToDate carries nothing and offers a shared INSTANCE.
 */
package io.nautilus.android.client.update;

/** The outcome of an update check. */
public interface UpdateCheck {
    /** A newer release is available. */
    public final class Available implements UpdateCheck {

        public final AppUpdate update;

        public Available(AppUpdate update) {
            this.update = update;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }

            if (!(other instanceof Available)) {
                return false;
            }

            Available that = (Available) other;

            return this.update.equals(that.update);
        }

        @Override
        public final int hashCode() {
            // Delegating to the wrapped update keeps hashCode consistent with equals, which also
            // compares only that update.
            return this.update.hashCode();
        }

        @Override
        public final String toString() {
            return "Available(update=" + this.update + ")";
        }
    }

    /** No newer build is available. */
    public final class UpToDate implements UpdateCheck {

        public static final UpToDate INSTANCE = new UpToDate();

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }

            // Any UpToDate counts as equal, not just INSTANCE, so an instance made through the
            // implicit public constructor still compares equal.
            if (other instanceof UpToDate) {
                return true;
            }

            return false;
        }

        @Override
        public final int hashCode() {
            // A fixed value gives every equal instance the same hash.
            return 894457223;
        }

        @Override
        public final String toString() {
            return "UpToDate";
        }
    }
}
