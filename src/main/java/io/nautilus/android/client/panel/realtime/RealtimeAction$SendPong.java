/*
 * Stateless realtime action reused through INSTANCE. All instances compare equal, so a newly built
 * SendPong still matches the shared one through equals.
 */
package io.nautilus.android.client.panel.realtime;

public final class RealtimeAction$SendPong implements RealtimeAction {
    public static final RealtimeAction$SendPong INSTANCE = new RealtimeAction$SendPong();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RealtimeAction$SendPong)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A fixed hash keeps every instance in the same bucket, as equals requires.
        return 1077812357;
    }

    @Override
    public String toString() {
        return "SendPong";
    }
}
