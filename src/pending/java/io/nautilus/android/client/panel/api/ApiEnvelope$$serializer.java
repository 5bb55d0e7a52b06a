package io.nautilus.android.client.panel.api;

import io.sentry.DateUtils;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.internal.StreamingJsonEncoder;

public final class ApiEnvelope$$serializer implements GeneratedSerializer {
    private final SerialDescriptor descriptor;
    public final KSerializer typeSerial0;

    public ApiEnvelope$$serializer(KSerializer typeSerial0) {
        // Must list the same names, order and optional flags as the static descriptor in
        // ApiEnvelope, since both use element indices 0 and 1.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.nautilus.android.client.panel.api.ApiEnvelope", this, 2);
        pluginGeneratedSerialDescriptor.addElement("data", false);
        pluginGeneratedSerialDescriptor.addElement("message", true);
        this.descriptor = pluginGeneratedSerialDescriptor;
        this.typeSerial0 = typeSerial0;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // Order matches the element indices: 0 is data and 1 is the nullable message.
        KSerializer nullable = DateUtils.getNullable(StringSerializer.INSTANCE);
        return new KSerializer[]{this.typeSerial0, nullable};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return this.descriptor;
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor serialDescriptor = this.descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
        Object data = null;
        String message = null;
        boolean reading = true;
        int seen = 0;
        while (reading) {
            int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
            // -1 marks the end of the object.
            if (decodeElementIndex != -1) {
                if (decodeElementIndex == 0) {
                    // Passing the previous value lets a repeated key replace it, and the seen bits
                    // tell the constructor which fields were present.
                    data = beginStructure.decodeSerializableElement(serialDescriptor, 0, this.typeSerial0, data);
                    seen |= 1;
                } else {
                    if (decodeElementIndex != 1) {
                        // Any index other than 0 or 1 is rejected.
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                    message = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, message);
                    seen |= 2;
                }
            } else {
                reading = false;
            }
        }
        // The constructor runs after endStructure, so a missing data field fails only after the
        // whole object has been read.
        beginStructure.endStructure(serialDescriptor);
        return new ApiEnvelope(seen, data, message);
    }

    @Override
    public final void serialize(StreamingJsonEncoder streamingJsonEncoder, Object value) {
        ApiEnvelope apiEnvelope = (ApiEnvelope) value;
        apiEnvelope.getClass();
        SerialDescriptor serialDescriptor = this.descriptor;
        StreamingJsonEncoder beginStructure = streamingJsonEncoder.beginStructure(serialDescriptor);
        KSerializer kSerializer = (KSerializer) this.typeSerial0;
        Object data = apiEnvelope.data;
        String message = apiEnvelope.message;
        beginStructure.encodeSerializableElement(serialDescriptor, 0, kSerializer, data);
        // A null message is left out unless the encoder asks for defaults.
        if (beginStructure.shouldEncodeElementDefault(serialDescriptor) || message != null) {
            beginStructure.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, message);
        }
        beginStructure.endStructure(serialDescriptor);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return new KSerializer[]{this.typeSerial0};
    }
}
