/*
 * Holds three device strings and renders them, together with the fixed platform "android" and app
 * version "0.4.14", both as readable text and as an ordered field map. Equality and hashing use
 * only the three stored strings.
 */
package io.nautilus.android.client.panel.auth;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DeviceMeta {
    public final String deviceUuid;
    public final String deviceName;
    public final String os;

    public DeviceMeta(String deviceUuid, String deviceName, String os) {
        this.deviceUuid = deviceUuid;
        this.deviceName = deviceName;
        this.os = os;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeviceMeta)) {
            return false;
        }
        DeviceMeta meta = (DeviceMeta) other;
        // The constructor accepts null without checking, but equals and hashCode call methods on
        // each field, so all three fields must be non-null.
        return deviceUuid.equals(meta.deviceUuid) && deviceName.equals(meta.deviceName) && os.equals(meta.os);
    }

    @Override
    public final int hashCode() {
        int result = deviceUuid.hashCode() * 31;
        // Combines the three string hashes with multiplier 31 and fixed added constants, so equal
        // fields always give equal hashes.
        result = ((deviceName.hashCode() + result) * 31 - 861391249) * 31;
        return (os.hashCode() + result) * 31 + 1418276123;
    }

    @Override
    public final String toString() {
        return "DeviceMeta(deviceUuid=" + deviceUuid + ", deviceName=" + deviceName + ", platform=android, os="
                + os + ", appVersion=0.4.14)";
    }

    /** The fields sign-in requests carry for the panel's device list, in the order of toString. */
    public final Map<String, String> toFields() {
        // A new LinkedHashMap is built on each call, so iteration follows insertion order:
        // device_uuid, device_name, platform, os, app_version.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("device_uuid", deviceUuid);
        fields.put("device_name", deviceName);
        fields.put("platform", "android");
        fields.put("os", os);
        fields.put("app_version", "0.4.14");
        return fields;
    }
}
