/*
 * Access state used before any check has produced a result, shared through INSTANCE. Every
 * Unchecked object equals every other, so code can test for it with equals.
 */
package io.nautilus.android.client.panel.subscription;

public final class SubscriptionAccess$Unchecked implements SubscriptionAccess {
    public static final SubscriptionAccess$Unchecked INSTANCE = new SubscriptionAccess$Unchecked();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SubscriptionAccess$Unchecked)) {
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
