/*
 * Realtime action carrying a socketId string, with value equality over that string. Two Subscribe
 * actions for the same socketId compare equal and hash alike.
 */
package io.nautilus.android.client.panel.realtime;

public final class RealtimeAction$Subscribe implements RealtimeAction {
    public final String socketId;

    public RealtimeAction$Subscribe(String socketId) {
        this.socketId = socketId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RealtimeAction$Subscribe)) {
            return false;
        }
        RealtimeAction$Subscribe subscribe = (RealtimeAction$Subscribe) other;
        // Exact, case-sensitive match on socketId; a null socketId on this object throws
        // NullPointerException here and in hashCode.
        return socketId.equals(subscribe.socketId);
    }

    @Override
    public int hashCode() {
        return socketId.hashCode();
    }

    @Override
    public String toString() {
        return "Subscribe(socketId=" + socketId + ")";
    }
}
