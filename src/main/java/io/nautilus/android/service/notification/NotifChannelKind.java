package io.nautilus.android.service.notification;

/**
 * buildFrom maps MINIMAL to the min channel id and anything else to the normal one.
 */
public enum NotifChannelKind {
    /** Posted on the low-importance channel. */
    NORMAL,
    /** Posted on the minimum-importance channel. */
    MINIMAL,
}
