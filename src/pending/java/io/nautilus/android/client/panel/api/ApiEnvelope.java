package io.nautilus.android.client.panel.api;

import kotlinx.serialization.internal.Platform_commonKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class ApiEnvelope<T> {
    public final Object data;
    public final String message;

    public static final ApiEnvelope$Companion Companion = new ApiEnvelope$Companion();
    public static final PluginGeneratedSerialDescriptor $cachedDescriptor;

    static {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.nautilus.android.client.panel.api.ApiEnvelope", null, 2);
        pluginGeneratedSerialDescriptor.addElement("data", false);
        pluginGeneratedSerialDescriptor.addElement("message", true);
        $cachedDescriptor = pluginGeneratedSerialDescriptor;
    }

    /** seen：已解码字段位掩码（bit0 = data 必填，bit1 = message 可选）。 */
    public ApiEnvelope(int seen, Object data, String message) {
        // If bit 0 is clear, the required data field was absent, and this throws a missing-field
        // exception naming the descriptor.
        if (1 != (seen & 1)) {
            Platform_commonKt.throwMissingFieldException(seen, 1, $cachedDescriptor);
            throw null;
        }
        this.data = data;
        // Without bit 1, message is null even if a value was passed in.
        if ((seen & 2) == 0) {
            this.message = null;
        } else {
            this.message = message;
        }
    }
}
