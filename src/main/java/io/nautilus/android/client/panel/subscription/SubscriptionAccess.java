/*
 * Marker type for the subscription access states; it declares no members.
 */
package io.nautilus.android.client.panel.subscription;

public sealed interface SubscriptionAccess {
    /**
     * Access state meaning the subscription is usable, shared through INSTANCE. Every Available object
     * compares equal to every other, so code may test for it by equals.
     */
    public final class Available implements SubscriptionAccess {
        public static final Available INSTANCE = new Available();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Available)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Fixed constant so all instances hash alike, as equals requires.
            return -172483854;
        }

        @Override
        public String toString() {
            return "Available";
        }
    }

    /*
     * Access state that carries the InvalidationReason for which the subscription is unusable. Two
     * instances are equal when they hold the same reason, so states can be compared by value.
     */
    public final class ConfirmedUnavailable implements SubscriptionAccess {
        public final InvalidationReason reason;

        public ConfirmedUnavailable(InvalidationReason reason) {
            this.reason = reason;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ConfirmedUnavailable)) {
                return false;
            }
            ConfirmedUnavailable availability = (ConfirmedUnavailable) other;
            // == suffices for enum constants and accepts a null reason, but hashCode below throws
            // NullPointerException when reason is null.
            return reason == availability.reason;
        }

        @Override
        public int hashCode() {
            return reason.hashCode();
        }

        @Override
        public String toString() {
            return "ConfirmedUnavailable(reason=" + reason + ")";
        }
    }

    /*
     * Access state used before any check has produced a result, shared through INSTANCE. Every
     * Unchecked object equals every other, so code can test for it with equals.
     */
    public final class Unchecked implements SubscriptionAccess {
        public static final Unchecked INSTANCE = new Unchecked();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Unchecked)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Same constant for every instance, consistent with equals.
            return -1279433961;
        }

        @Override
        public String toString() {
            return "Unchecked";
        }
    }

    /*
     * Access state meaning the result of a check is not yet settled, shared through INSTANCE. All
     * instances compare equal, so equals finds the state whatever copy a caller holds.
     */
    public final class Unconfirmed implements SubscriptionAccess {
        public static final Unconfirmed INSTANCE = new Unconfirmed();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Unconfirmed)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Constant hash, matching the rule that all instances are equal.
            return 1916385999;
        }

        @Override
        public String toString() {
            return "Unconfirmed";
        }
    }
}
