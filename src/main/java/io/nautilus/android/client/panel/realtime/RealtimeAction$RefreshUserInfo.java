/*
 * Stateless realtime action exposed through one shared INSTANCE. Any two RefreshUserInfo objects
 * are equal, so a fresh copy still matches INSTANCE when compared with equals.
 */
package io.nautilus.android.client.panel.realtime;

public final class RealtimeAction$RefreshUserInfo implements RealtimeAction {
    public static final RealtimeAction$RefreshUserInfo INSTANCE = new RealtimeAction$RefreshUserInfo();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RealtimeAction$RefreshUserInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Same constant for every instance, keeping it consistent with equals.
        return -1957547377;
    }

    @Override
    public String toString() {
        return "RefreshUserInfo";
    }
}
