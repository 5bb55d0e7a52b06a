/*
 * Names what the resource content area shows: Content, Empty or Loading, each a single shared
 * instance with no data, or SubscriptionUnavailable, which carries the InvalidationReason.
 * Equality follows the concrete type, plus the reason for the last case, so states can be compared
 * directly.
 */
package io.nautilus.android.ui.main;

import io.nautilus.android.client.panel.subscription.InvalidationReason;

public interface ResourceContentPresentation {
    public final class Content implements ResourceContentPresentation {
        /**
         * Use INSTANCE; any two Content objects are equal and share one fixed hash.
         */
        public static final Content INSTANCE = new Content();

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Content)) return false;
            return true;
        }

        @Override
        public final int hashCode() {
            return 791619811;
        }

        @Override
        public final String toString() {
            return "Content";
        }
    }

    public final class Empty implements ResourceContentPresentation {
        /**
         * Empty differs from Content and Loading only by type; its equals accepts any Empty.
         */
        public static final Empty INSTANCE = new Empty();

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Empty)) return false;
            return true;
        }

        @Override
        public final int hashCode() {
            return -73364425;
        }

        @Override
        public final String toString() {
            return "Empty";
        }
    }

    public final class Loading implements ResourceContentPresentation {
        /**
         * This Loading is a separate type from LegalModalState.Loading, so the two never compare
         * equal.
         */
        public static final Loading INSTANCE = new Loading();

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof Loading)) return false;
            return true;
        }

        @Override
        public final int hashCode() {
            return 176739750;
        }

        @Override
        public final String toString() {
            return "Loading";
        }
    }

    public final class SubscriptionUnavailable implements ResourceContentPresentation {
        public final InvalidationReason reason;

        public SubscriptionUnavailable(final InvalidationReason reason) {
            this.reason = reason;
        }

        @Override
        public final boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof SubscriptionUnavailable)) return false;
            // Two unavailable states match only when they hold the same reason object.
            return reason == ((SubscriptionUnavailable) o).reason;
        }

        @Override
        public final int hashCode() {
            // reason must not be null, since hashing calls it directly.
            return reason.hashCode();
        }

        @Override
        public final String toString() {
            return "SubscriptionUnavailable(reason=" + reason + ")";
        }
    }
}
