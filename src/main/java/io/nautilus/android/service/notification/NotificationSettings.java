/*
 * Immutable value of four notification toggles with field-by-field equality, so two instances
 * built from the same flags compare equal and hash alike.
 */
package io.nautilus.android.service.notification;

public final class NotificationSettings {
    public final boolean statusbarSpeed;

    public final boolean notifTimer;

    public final boolean hideNotif;

    public final boolean a11yMode;

    public NotificationSettings(boolean statusbarSpeed, boolean notifTimer, boolean hideNotif, boolean a11yMode) {
        this.statusbarSpeed = statusbarSpeed;
        this.notifTimer = notifTimer;
        this.hideNotif = hideNotif;
        this.a11yMode = a11yMode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The instanceof check also rejects null.
        if (!(other instanceof NotificationSettings)) return false;
        NotificationSettings o = (NotificationSettings) other;
        if (statusbarSpeed != o.statusbarSpeed) return false;
        if (notifTimer != o.notifTimer) return false;
        if (hideNotif != o.hideNotif) return false;
        return a11yMode == o.a11yMode;
    }

    @Override
    public int hashCode() {
        // Combines the flags in field order with multiplier 31. Boolean.hashCode gives 1231 for
        // true and 1237 for false, so an all-false instance hashes to 38079808.
        int result = Boolean.hashCode(statusbarSpeed);
        result = 31 * result + Boolean.hashCode(notifTimer);
        result = 31 * result + Boolean.hashCode(hideNotif);
        result = 31 * result + Boolean.hashCode(a11yMode);
        return result;
    }

    @Override
    public String toString() {
        return "NotificationSettings(statusbarSpeed=" + statusbarSpeed + ", notifTimer=" + notifTimer +
                ", hideNotif=" + hideNotif + ", a11yMode=" + a11yMode + ")";
    }
}
