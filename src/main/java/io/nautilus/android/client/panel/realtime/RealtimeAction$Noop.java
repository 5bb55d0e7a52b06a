/*
 * Stateless realtime action shared through INSTANCE. Any two Noop objects are equal, so code may
 * test for it with equals as well as by identity.
 */
package io.nautilus.android.client.panel.realtime;

public final class RealtimeAction$Noop implements RealtimeAction {
    public static final RealtimeAction$Noop INSTANCE = new RealtimeAction$Noop();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RealtimeAction$Noop)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Constant hash, matching the rule that all instances are equal.
        return 1365323463;
    }

    @Override
    public String toString() {
        return "Noop";
    }
}
