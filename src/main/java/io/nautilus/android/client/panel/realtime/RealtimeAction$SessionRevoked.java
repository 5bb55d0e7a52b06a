/*
 * Realtime action naming one device by its deviceUuid string. Two instances are equal when their
 * deviceUuid strings are equal, so the same device always yields equal actions.
 */
package io.nautilus.android.client.panel.realtime;

public final class RealtimeAction$SessionRevoked implements RealtimeAction {
    public final String deviceUuid;

    public RealtimeAction$SessionRevoked(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RealtimeAction$SessionRevoked)) {
            return false;
        }
        RealtimeAction$SessionRevoked revoked = (RealtimeAction$SessionRevoked) other;
        // String comparison is exact and case-sensitive; a null deviceUuid on this object throws
        // NullPointerException here and in hashCode.
        return deviceUuid.equals(revoked.deviceUuid);
    }

    @Override
    public int hashCode() {
        return deviceUuid.hashCode();
    }

    @Override
    public String toString() {
        return "SessionRevoked(deviceUuid=" + deviceUuid + ")";
    }
}
