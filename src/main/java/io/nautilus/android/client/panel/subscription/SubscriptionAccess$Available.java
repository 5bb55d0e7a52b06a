package io.nautilus.android.client.panel.subscription;

/**
 * Access state meaning the subscription is usable, shared through INSTANCE. Every Available object
 * compares equal to every other, so code may test for it by equals.
 */
public final class SubscriptionAccess$Available implements SubscriptionAccess {
    public static final SubscriptionAccess$Available INSTANCE = new SubscriptionAccess$Available();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SubscriptionAccess$Available)) {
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
