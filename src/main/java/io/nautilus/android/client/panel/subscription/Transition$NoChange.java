/*
 * Transition meaning the access state did not change, shared through INSTANCE. Every NoChange
 * equals every other, so code can test for it with equals.
 */
package io.nautilus.android.client.panel.subscription;

public final class Transition$NoChange implements Transition {
    public static final Transition$NoChange INSTANCE = new Transition$NoChange();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Transition$NoChange)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fixed hash shared by all instances, consistent with equals.
        return 917458836;
    }

    @Override
    public String toString() {
        return "NoChange";
    }
}
