/*
 * Transition to an unavailable state that records its InvalidationReason. Two instances are equal
 * when their reasons match, so repeated transitions for the same reason compare equal.
 */
package io.nautilus.android.client.panel.subscription;

public final class Transition$BecameUnavailable implements Transition {
    public final InvalidationReason reason;

    public Transition$BecameUnavailable(InvalidationReason reason) {
        this.reason = reason;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Transition$BecameUnavailable)) {
            return false;
        }
        Transition$BecameUnavailable unavailable = (Transition$BecameUnavailable) other;
        // Enum reason is compared by identity, which accepts null, while hashCode below throws on
        // a null reason.
        return reason == unavailable.reason;
    }

    @Override
    public int hashCode() {
        return reason.hashCode();
    }

    @Override
    public String toString() {
        return "BecameUnavailable(reason=" + reason + ")";
    }
}
