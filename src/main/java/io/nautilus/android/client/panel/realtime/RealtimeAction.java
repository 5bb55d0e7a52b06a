/*
 * Marker type that every realtime action value implements; it declares no members.
 */
package io.nautilus.android.client.panel.realtime;

public interface RealtimeAction {
    /*
     * Realtime action that carries a text message. Two instances are equal exactly when their messages
     * are equal, so actions can be compared by value.
     */
    public final class Fatal implements RealtimeAction {
        public final String message;

        public Fatal(String message) {
            this.message = message;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Fatal)) {
                return false;
            }
            Fatal fatal = (Fatal) other;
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

    /*
     * Realtime action holding a message, with value equality over that message. It is a separate type
     * from Fatal, so a Fatal and a FatalStop with the same text never compare equal.
     */
    public final class FatalStop implements RealtimeAction {
        public final String message;

        public FatalStop(String message) {
            this.message = message;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof FatalStop)) {
                return false;
            }
            FatalStop stop = (FatalStop) other;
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

    /*
     * Stateless realtime action reused through its shared INSTANCE. Every MarkStable compares equal to
     * every other, so equals matches whether or not the caller holds INSTANCE.
     */
    public final class MarkStable implements RealtimeAction {
        public static final MarkStable INSTANCE = new MarkStable();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof MarkStable)) {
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

    /*
     * Stateless realtime action shared through INSTANCE. Any two Noop objects are equal, so code may
     * test for it with equals as well as by identity.
     */
    public final class Noop implements RealtimeAction {
        public static final Noop INSTANCE = new Noop();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Noop)) {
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

    /*
     * Stateless realtime action exposed as a single shared INSTANCE. Equality holds between any two
     * instances, so extra constructed copies still compare equal to INSTANCE.
     */
    public final class RefreshSubscribe implements RealtimeAction {
        public static final RefreshSubscribe INSTANCE = new RefreshSubscribe();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof RefreshSubscribe)) {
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

    /*
     * Stateless realtime action exposed through one shared INSTANCE. Any two RefreshUserInfo objects
     * are equal, so a fresh copy still matches INSTANCE when compared with equals.
     */
    public final class RefreshUserInfo implements RealtimeAction {
        public static final RefreshUserInfo INSTANCE = new RefreshUserInfo();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof RefreshUserInfo)) {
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

    /*
     * Stateless realtime action reused through INSTANCE. All instances compare equal, so a newly built
     * SendPong still matches the shared one through equals.
     */
    public final class SendPong implements RealtimeAction {
        public static final SendPong INSTANCE = new SendPong();

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof SendPong)) {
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

    /*
     * Realtime action naming one device by its deviceUuid string. Two instances are equal when their
     * deviceUuid strings are equal, so the same device always yields equal actions.
     */
    public final class SessionRevoked implements RealtimeAction {
        public final String deviceUuid;

        public SessionRevoked(String deviceUuid) {
            this.deviceUuid = deviceUuid;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof SessionRevoked)) {
                return false;
            }
            SessionRevoked revoked = (SessionRevoked) other;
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

    /*
     * Realtime action carrying a socketId string, with value equality over that string. Two Subscribe
     * actions for the same socketId compare equal and hash alike.
     */
    public final class Subscribe implements RealtimeAction {
        public final String socketId;

        public Subscribe(String socketId) {
            this.socketId = socketId;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Subscribe)) {
                return false;
            }
            Subscribe subscribe = (Subscribe) other;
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
}
