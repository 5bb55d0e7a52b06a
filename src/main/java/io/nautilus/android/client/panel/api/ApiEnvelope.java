/*
 * Wraps a panel API response as a required data payload of type T plus an optional message, and
 * supplies the kotlinx.serialization logic for it. Companion.serializer takes the serializer for T
 * and builds a $serializer. Its deserialize method gathers the fields it read into a bitmask and
 * hands that to the constructor, which rejects input without data. Its serialize method writes
 * data first and writes message only when needed.
 */
package io.nautilus.android.client.panel.api;

import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;

@Serializable(with = ApiEnvelope.$serializer.class)
public final class ApiEnvelope<T> {
    public final T data;
    public final String message;

    public static final Companion Companion = new Companion();
    /**
     * Descriptor built with no owning serializer; the constructor uses it only to name the missing
     * field in its error.
     */
    public static final PluginGeneratedSerialDescriptor $cachedDescriptor;

    static {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.nautilus.android.client.panel.api.ApiEnvelope", null, 2);
        pluginGeneratedSerialDescriptor.addElement("data", false);
        pluginGeneratedSerialDescriptor.addElement("message", true);
        $cachedDescriptor = pluginGeneratedSerialDescriptor;
    }

    /** seen：已解码字段位掩码（bit0 = data 必填，bit1 = message 可选）。 */
    public ApiEnvelope(int seen, T data, String message) {
        // Bit 0 must be set: with seen = 2 (only message read), 2 & 1 = 0, so the missing-field
        // error is raised for data.
        if (1 != (seen & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 1, $cachedDescriptor);
            // Makes the constructor end in an exception even if the call above returns.
            throw null;
        }
        this.data = data;
        // A message supplied without bit 1 is dropped: seen = 1 yields a null message whatever the
        // argument.
        if ((seen & 2) == 0) {
            this.message = null;
        } else {
            this.message = message;
        }
    }

    public static final class $serializer implements GeneratedSerializer<Object> {
        private final SerialDescriptor descriptor;
        /**
         * Serializer for T chosen by the caller; it handles data in both directions and is
         * reported as the only type-parameter serializer.
         */
        public final KSerializer typeSerial0;

        public $serializer(KSerializer typeSerial0) {
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("io.nautilus.android.client.panel.api.ApiEnvelope", this, 2);
            pluginGeneratedSerialDescriptor.addElement("data", false);
            pluginGeneratedSerialDescriptor.addElement("message", true);
            this.descriptor = pluginGeneratedSerialDescriptor;
            this.typeSerial0 = typeSerial0;
        }

        @Override
        public final KSerializer[] childSerializers() {
            // The order matches the element indices: 0 is data with T's serializer, and 1 is
            // message as a nullable string.
            KSerializer nullable = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);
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
                // Index -1 means the object has no more fields; other indices follow the order of
                // the addElement calls, 0 for data and 1 for message.
                int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                if (decodeElementIndex != -1) {
                    if (decodeElementIndex == 0) {
                        // Reaching index 0 sets bit 0 whatever value T's serializer returns, so
                        // the constructor's presence check tests the key, not the value.
                        data = beginStructure.decodeSerializableElement(serialDescriptor, 0, this.typeSerial0, data);
                        seen |= 1;
                    } else {
                        if (decodeElementIndex != 1) {
                            // Any other index is reported as an unknown field rather than skipped.
                            throw new UnknownFieldException(decodeElementIndex);
                        }
                        message = (String) beginStructure.decodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, message);
                        seen |= 2;
                    }
                } else {
                    reading = false;
                }
            }
            beginStructure.endStructure(serialDescriptor);
            // The bits collected above go to the constructor: 1 or 3 succeed, while 0 or 2 throw
            // for the missing data.
            return new ApiEnvelope(seen, data, message);
        }

        @Override
        public final void serialize(Encoder streamingJsonEncoder, Object value) {
            ApiEnvelope apiEnvelope = (ApiEnvelope) value;
            apiEnvelope.getClass();
            SerialDescriptor serialDescriptor = this.descriptor;
            CompositeEncoder beginStructure = streamingJsonEncoder.beginStructure(serialDescriptor);
            KSerializer kSerializer = (KSerializer) this.typeSerial0;
            Object data = apiEnvelope.data;
            String message = apiEnvelope.message;
            beginStructure.encodeSerializableElement(serialDescriptor, 0, kSerializer, data);
            // A null message is left out of the output unless the encoder is set to write default
            // values; a non-null message is always written.
            if (beginStructure.shouldEncodeElementDefault(serialDescriptor, 1) || message != null) {
                beginStructure.encodeNullableSerializableElement(serialDescriptor, 1, StringSerializer.INSTANCE, message);
            }
            beginStructure.endStructure(serialDescriptor);
        }

        @Override
        public final KSerializer[] typeParametersSerializers() {
            return new KSerializer[]{this.typeSerial0};
        }
    }

    public static final class Companion {
        /**
         * Each call builds a fresh $serializer and descriptor around the given serializer for T.
         */
        public final <T> KSerializer serializer(KSerializer typeSerial) {
            typeSerial.getClass();
            return new $serializer(typeSerial);
        }
    }
}
