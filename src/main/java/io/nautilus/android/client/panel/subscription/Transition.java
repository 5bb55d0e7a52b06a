package io.nautilus.android.client.panel.subscription;

/**
 * Marker type for the kinds of change between subscription access states.
 */
public sealed interface Transition {
    /*
     * Transition marking a change to the available state, shared through INSTANCE. Any two
     * BecameAvailable objects are equal, so it can be compared with equals.
     */
    public final class BecameAvailable implements Transition {
        public static final BecameAvailable INSTANCE = new BecameAvailable();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof BecameAvailable)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Fixed constant, keeping hashing consistent with equals.
            return -545135251;
        }

        @Override
        public String toString() {
            return "BecameAvailable";
        }
    }

    /*
     * Transition to an unavailable state that records its InvalidationReason. Two instances are equal
     * when their reasons match, so repeated transitions for the same reason compare equal.
     */
    public final class BecameUnavailable implements Transition {
        public final InvalidationReason reason;

        public BecameUnavailable(InvalidationReason reason) {
            this.reason = reason;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof BecameUnavailable)) {
                return false;
            }
            BecameUnavailable unavailable = (BecameUnavailable) other;
            // Enum reason is compared by identity, which accepts null, while hashCode below throws on
            // a null reason.
            return reason == unavailable.reason;
        }

        @Override
        public int hashCode() {
            return reason.hashCode();
        }

        @Override
        public String toString() {
            return "BecameUnavailable(reason=" + reason + ")";
        }
    }

    /*
     * Transition for the first load, with no earlier state to compare against, shared through
     * INSTANCE. All InitialLoad objects compare equal through equals.
     */
    public final class InitialLoad implements Transition {
        public static final InitialLoad INSTANCE = new InitialLoad();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof InitialLoad)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Same constant for every instance, as equals requires.
            return 1347607719;
        }

        @Override
        public String toString() {
            return "InitialLoad";
        }
    }

    /*
     * Transition meaning the access state did not change, shared through INSTANCE. Every NoChange
     * equals every other, so code can test for it with equals.
     */
    public final class NoChange implements Transition {
        public static final NoChange INSTANCE = new NoChange();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof NoChange)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Fixed hash shared by all instances, consistent with equals.
            return 917458836;
        }

        @Override
        public String toString() {
            return "NoChange";
        }
    }
}
