/*
 * Access state meaning the result of a check is not yet settled, shared through INSTANCE. All
 * instances compare equal, so equals finds the state whatever copy a caller holds.
 */
package io.nautilus.android.client.panel.subscription;

public final class SubscriptionAccess$Unconfirmed implements SubscriptionAccess {
    public static final SubscriptionAccess$Unconfirmed INSTANCE = new SubscriptionAccess$Unconfirmed();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SubscriptionAccess$Unconfirmed)) {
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
