/*
 * Transition marking a change to the available state, shared through INSTANCE. Any two
 * BecameAvailable objects are equal, so it can be compared with equals.
 */
package io.nautilus.android.client.panel.subscription;

public final class Transition$BecameAvailable implements Transition {
    public static final Transition$BecameAvailable INSTANCE = new Transition$BecameAvailable();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Transition$BecameAvailable)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fixed constant, keeping hashing consistent with equals.
        return -545135251;
    }

    @Override
    public String toString() {
        return "BecameAvailable";
    }
}
