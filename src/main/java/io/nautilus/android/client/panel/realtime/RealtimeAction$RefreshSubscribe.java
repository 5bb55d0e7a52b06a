/*
 * Stateless realtime action exposed as a single shared INSTANCE. Equality holds between any two
 * instances, so extra constructed copies still compare equal to INSTANCE.
 */
package io.nautilus.android.client.panel.realtime;

public final class RealtimeAction$RefreshSubscribe implements RealtimeAction {
    public static final RealtimeAction$RefreshSubscribe INSTANCE = new RealtimeAction$RefreshSubscribe();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RealtimeAction$RefreshSubscribe)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fixed value, so every instance hashes the same, as equals needs.
        return -358612844;
    }

    @Override
    public String toString() {
        return "RefreshSubscribe";
    }
}
