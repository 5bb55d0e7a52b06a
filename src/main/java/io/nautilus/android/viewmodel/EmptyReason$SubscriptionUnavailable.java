package io.nautilus.android.viewmodel;

import io.nautilus.android.client.panel.subscription.InvalidationReason;

public final class EmptyReason$SubscriptionUnavailable implements EmptyReason {
    public final InvalidationReason reason;

    public EmptyReason$SubscriptionUnavailable(InvalidationReason invalidationReason) {
        this.reason = invalidationReason;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // reason is compared by reference, so two wrappers are equal only when they hold the same
        // reason object. equals tolerates a null reason.
        return obj instanceof EmptyReason$SubscriptionUnavailable ? this.reason == ((EmptyReason$SubscriptionUnavailable) obj).reason : false;
    }

    public final int hashCode() {
        // Throws if reason is null, even though equals accepts null.
        return this.reason.hashCode();
    }

    public final String toString() {
        return "SubscriptionUnavailable(reason=" + this.reason + ")";
    }
}
