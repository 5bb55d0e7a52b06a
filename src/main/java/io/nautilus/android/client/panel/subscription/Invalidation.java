/*
 * Immutable record of an InvalidationReason together with a flag telling whether a connection was
 * active. Equality and hashing cover both fields.
 */
package io.nautilus.android.client.panel.subscription;

public final class Invalidation {
    public final InvalidationReason reason;
    public final boolean hadActiveConnection;

    public Invalidation(InvalidationReason reason, boolean hadActiveConnection) {
        this.reason = reason;
        this.hadActiveConnection = hadActiveConnection;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Invalidation)) return false;
        Invalidation invalidation = (Invalidation) other;
        // Enum constants are singletons, so == compares reason by value and tolerates null.
        return reason == invalidation.reason
                && hadActiveConnection == invalidation.hadActiveConnection;
    }

    @Override
    public int hashCode() {
        // Enum hashCode is identity-based, so the result can change between process runs and suits
        // only in-memory hashing; a null reason throws here.
        return 31 * reason.hashCode() + Boolean.hashCode(hadActiveConnection);
    }

    @Override
    public String toString() {
        return "Invalidation(reason=" + reason + ", hadActiveConnection=" + hadActiveConnection + ")";
    }
}
