/*
 * Realtime action that carries a text message. Two instances are equal exactly when their messages
 * are equal, so actions can be compared by value.
 */
package io.nautilus.android.client.panel.realtime;

public final class RealtimeAction$Fatal implements RealtimeAction {
    public final String message;

    public RealtimeAction$Fatal(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RealtimeAction$Fatal)) {
            return false;
        }
        RealtimeAction$Fatal fatal = (RealtimeAction$Fatal) other;
        // message is dereferenced here and in hashCode, so it must be non-null; a null argument to
        // equals is already rejected by instanceof.
        return message.equals(fatal.message);
    }

    @Override
    public int hashCode() {
        return message.hashCode();
    }

    @Override
    public String toString() {
        return "Fatal(message=" + message + ")";
    }
}
