package io.nautilus.android.client.panel.api;

import androidx.collection.ObjectListKt$$ExternalSyntheticOutline0;

/**
 * Holds the resend cooldown for a sent code. Equality uses only cooldownSeconds, so a missing
 * field and an explicit 60 give equal objects.
 */
public final class SendCodeData {
    public static final SendCodeData$Companion Companion = new SendCodeData$Companion();

    public final int cooldownSeconds;

    // bit 0 of seen is set when cooldown_seconds was present; otherwise the default of 60 applies
    public SendCodeData(int seen, int cooldownSeconds) {
        if ((seen & 1) == 0) {
            this.cooldownSeconds = 60;
        } else {
            this.cooldownSeconds = cooldownSeconds;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SendCodeData)) {
            return false;
        }
        SendCodeData data = (SendCodeData) other;
        return cooldownSeconds == data.cooldownSeconds;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(cooldownSeconds);
    }

    @Override
    public final String toString() {
        return ObjectListKt$$ExternalSyntheticOutline0.m("SendCodeData(cooldownSeconds=", cooldownSeconds, ")");
    }
}
