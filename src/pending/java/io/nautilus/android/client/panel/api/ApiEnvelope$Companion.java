package io.nautilus.android.client.panel.api;

import kotlinx.serialization.KSerializer;

public final class ApiEnvelope$Companion {
    public final <T> KSerializer serializer(KSerializer typeSerial) {
        // A null typeSerial throws here, and each call builds a new serializer.
        typeSerial.getClass();
        return new ApiEnvelope$$serializer(typeSerial);
    }
}
