/*
 * Three reason kinds: the stateless singletons NoConfig and ParseFailed, and
 * SubscriptionUnavailable, which carries an InvalidationReason. Each singleton equals any instance
 * of its own class and hashes to a fixed constant, so equality never depends on identity.
 * SubscriptionUnavailable compares and hashes by its reason alone.
 */
package io.nautilus.android.viewmodel;

import io.nautilus.android.client.panel.subscription.InvalidationReason;

public interface EmptyReason {
    public final class NoConfig implements EmptyReason {
        /**
         * The class still has a public default constructor; a second instance made that way equals
         * INSTANCE because equals checks only the type.
         */
        public static final NoConfig INSTANCE = new NoConfig();

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof NoConfig;
        }

        public final int hashCode() {
            return 792853340;
        }

        public final String toString() {
            return "NoConfig";
        }
    }

    public final class ParseFailed implements EmptyReason {
        public static final ParseFailed INSTANCE = new ParseFailed();

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            return obj instanceof ParseFailed;
        }

        public final int hashCode() {
            return 35317559;
        }

        public final String toString() {
            return "ParseFailed";
        }
    }

    public final class SubscriptionUnavailable implements EmptyReason {
        public final InvalidationReason reason;

        public SubscriptionUnavailable(InvalidationReason invalidationReason) {
            this.reason = invalidationReason;
        }

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // The reason is compared with ==, so two wrappers are equal only when they hold the
            // same reason object; two null reasons also compare equal.
            return obj instanceof SubscriptionUnavailable ? this.reason == ((SubscriptionUnavailable) obj).reason : false;
        }

        public final int hashCode() {
            // A null reason makes this throw NullPointerException, even though equals accepts it.
            return this.reason.hashCode();
        }

        public final String toString() {
            return "SubscriptionUnavailable(reason=" + this.reason + ")";
        }
    }
}
