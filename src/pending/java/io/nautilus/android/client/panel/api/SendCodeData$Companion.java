package io.nautilus.android.client.panel.api;

import kotlinx.serialization.KSerializer;

public final class SendCodeData$Companion {
    /**
     * Every call returns the same shared serializer instance.
     */
    public final KSerializer serializer() {
        return SendCodeData$$serializer.INSTANCE;
    }
}
