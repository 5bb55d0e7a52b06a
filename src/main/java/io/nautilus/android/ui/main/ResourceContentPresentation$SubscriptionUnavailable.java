package io.nautilus.android.ui.main;

import io.nautilus.android.client.panel.subscription.InvalidationReason;

public final class ResourceContentPresentation$SubscriptionUnavailable implements ResourceContentPresentation {
    public final InvalidationReason reason;

    public ResourceContentPresentation$SubscriptionUnavailable(final InvalidationReason reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ResourceContentPresentation$SubscriptionUnavailable)) return false;
        // Compared with ==, so equal states need the same reason instance. Hash uses
        // reason.hashCode().
        return reason == ((ResourceContentPresentation$SubscriptionUnavailable) o).reason;
    }

    @Override
    public final int hashCode() {
        return reason.hashCode();
    }

    @Override
    public final String toString() {
        return "SubscriptionUnavailable(reason=" + reason + ")";
    }
}
