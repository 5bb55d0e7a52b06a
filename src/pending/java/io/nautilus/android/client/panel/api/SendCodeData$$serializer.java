package io.nautilus.android.client.panel.api;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.Platform_commonKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.json.internal.StreamingJsonEncoder;

public final class SendCodeData$$serializer implements GeneratedSerializer {
    public static final SendCodeData$$serializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        SendCodeData$$serializer serializer = new SendCodeData$$serializer();
        INSTANCE = serializer;
        // One element. Marked optional, so JSON without cooldown_seconds still decodes and the
        // constructor falls back to 60.
        PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("io.nautilus.android.client.panel.api.SendCodeData", serializer, 1);
        generatedDescriptor.addElement("cooldown_seconds", true);
        descriptor = generatedDescriptor;
    }

    @Override
    public final KSerializer[] childSerializers() {
        return new KSerializer[]{IntSerializer.INSTANCE};
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor desc = descriptor;
        CompositeDecoder structure = decoder.beginStructure(desc);
        int seen = 0;
        int cooldownSeconds = 0;
        boolean decoding = true;
        while (decoding) {
            // -1 means no elements are left. Any index other than 0 throws UnknownFieldException.
            int decodeElementIndex = structure.decodeElementIndex(desc);
            if (decodeElementIndex == -1) {
                decoding = false;
            } else if (decodeElementIndex == 0) {
                cooldownSeconds = structure.decodeIntElement(desc, 0);
                // Setting the bit keeps an explicit value, even 0 or 60, instead of the default.
                seen = 1;
            } else {
                throw new UnknownFieldException(decodeElementIndex);
            }
        }
        // This must run after the loop so the decoder finishes the object before the value is
        // built.
        structure.endStructure(desc);
        return new SendCodeData(seen, cooldownSeconds);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(StreamingJsonEncoder encoder, Object value) {
        // The value must be a SendCodeData, or the cast throws ClassCastException.
        SendCodeData data = (SendCodeData) value;
        int cooldownSeconds = data.cooldownSeconds;
        SerialDescriptor desc = descriptor;
        StreamingJsonEncoder structure = encoder.beginStructure(desc);
        // the default value is only written when the encoder asks for defaults
        if (structure.shouldEncodeElementDefault(desc) || cooldownSeconds != 60) {
            structure.encodeElement(desc, 0);
            structure.encodeInt(cooldownSeconds);
        }
        structure.endStructure(desc);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return Platform_commonKt.EMPTY_SERIALIZER_ARRAY;
    }
}
