/*
 * Immutable result of a check: an ok flag plus an optional InvalidationReason. Equality covers
 * both fields, and reason is compared with == so a null reason is handled.
 */
package io.nautilus.android.client.panel.subscription;

public final class Precheck {
    public final boolean ok;
    public final InvalidationReason reason;

    /**
     * Parameters come as reason then ok, the reverse of the field order, so callers must pass them
     * in that order.
     */
    public Precheck(InvalidationReason reason, boolean ok) {
        this.ok = ok;
        this.reason = reason;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Precheck)) return false;
        Precheck precheck = (Precheck) other;
        return ok == precheck.ok && reason == precheck.reason;
    }

    /**
     * For example, ok=true with a null reason gives 31*1231 + 0 = 38161.
     */
    @Override
    public int hashCode() {
        // reason may be null
        return 31 * Boolean.hashCode(ok) + (reason == null ? 0 : reason.hashCode());
    }

    @Override
    public String toString() {
        return "Precheck(ok=" + ok + ", reason=" + reason + ")";
    }
}
