/*
 * Transition for the first load, with no earlier state to compare against, shared through
 * INSTANCE. All InitialLoad objects compare equal through equals.
 */
package io.nautilus.android.client.panel.subscription;

public final class Transition$InitialLoad implements Transition {
    public static final Transition$InitialLoad INSTANCE = new Transition$InitialLoad();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Transition$InitialLoad)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Same constant for every instance, as equals requires.
        return 1347607719;
    }

    @Override
    public String toString() {
        return "InitialLoad";
    }
}
