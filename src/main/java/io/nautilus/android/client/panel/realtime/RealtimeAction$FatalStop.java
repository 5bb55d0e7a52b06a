/*
 * Realtime action holding a message, with value equality over that message. It is a separate type
 * from Fatal, so a Fatal and a FatalStop with the same text never compare equal.
 */
package io.nautilus.android.client.panel.realtime;

public final class RealtimeAction$FatalStop implements RealtimeAction {
    public final String message;

    public RealtimeAction$FatalStop(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RealtimeAction$FatalStop)) {
            return false;
        }
        RealtimeAction$FatalStop stop = (RealtimeAction$FatalStop) other;
        // A null message on this object throws NullPointerException here and in hashCode.
        return message.equals(stop.message);
    }

    @Override
    public int hashCode() {
        return message.hashCode();
    }

    @Override
    public String toString() {
        return "FatalStop(message=" + message + ")";
    }
}
