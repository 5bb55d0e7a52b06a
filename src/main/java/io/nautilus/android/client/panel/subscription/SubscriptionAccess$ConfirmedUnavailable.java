/*
 * Access state that carries the InvalidationReason for which the subscription is unusable. Two
 * instances are equal when they hold the same reason, so states can be compared by value.
 */
package io.nautilus.android.client.panel.subscription;

public final class SubscriptionAccess$ConfirmedUnavailable implements SubscriptionAccess {
    public final InvalidationReason reason;

    public SubscriptionAccess$ConfirmedUnavailable(InvalidationReason reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SubscriptionAccess$ConfirmedUnavailable)) {
            return false;
        }
        SubscriptionAccess$ConfirmedUnavailable availability = (SubscriptionAccess$ConfirmedUnavailable) other;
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
