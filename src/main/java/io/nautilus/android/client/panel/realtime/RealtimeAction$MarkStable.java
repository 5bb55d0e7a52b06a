/*
 * Stateless realtime action reused through its shared INSTANCE. Every MarkStable compares equal to
 * every other, so equals matches whether or not the caller holds INSTANCE.
 */
package io.nautilus.android.client.panel.realtime;

public final class RealtimeAction$MarkStable implements RealtimeAction {
    public static final RealtimeAction$MarkStable INSTANCE = new RealtimeAction$MarkStable();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RealtimeAction$MarkStable)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Fixed constant, so all instances hash alike, as equals requires.
        return 898502669;
    }

    @Override
    public String toString() {
        return "MarkStable";
    }
}
