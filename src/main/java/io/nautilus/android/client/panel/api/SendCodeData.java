/*
 * Holds one cooldown value in seconds, plus a kotlinx.serialization serializer that reads and
 * writes it under the element name "cooldown_seconds". When decoding, a bitmask records whether
 * the element appeared, and the constructor uses that bitmask to fall back to 60 when it did not.
 * When encoding, a value of 60 is left out unless the encoder asks for defaults, so the write and
 * read paths agree on the same default. Companion.serializer returns the single serializer
 * instance built in the static block.
 */
package io.nautilus.android.client.panel.api;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;

@Serializable(with = SendCodeData.$serializer.class)
public final class SendCodeData {
    public static final Companion Companion = new Companion();

    /**
     * Not range-checked: when bit 0 of seen is set, any int, including zero or negative, is kept
     * as given.
     */
    public final int cooldownSeconds;

    // bit 0 of seen is set when cooldown_seconds was present; otherwise the default of 60 applies
    public SendCodeData(int seen, int cooldownSeconds) {
        // For example, seen=1 with 30 gives 30, while seen=0 with 30 ignores the 30 and gives 60.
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
        // Equality depends only on cooldownSeconds, which matches hashCode below.
        return cooldownSeconds == data.cooldownSeconds;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(cooldownSeconds);
    }

    @Override
    public final String toString() {
        return "SendCodeData(cooldownSeconds=" + cooldownSeconds + ")";
    }

    public static final class $serializer implements GeneratedSerializer<Object> {
        public static final $serializer INSTANCE;
        private static final SerialDescriptor descriptor;

        static {
            $serializer serializer = new $serializer();
            INSTANCE = serializer;
            // The descriptor declares one element; passing true to addElement marks it optional,
            // so input without it still decodes.
            PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("io.nautilus.android.client.panel.api.SendCodeData", serializer, 1);
            generatedDescriptor.addElement("cooldown_seconds", true);
            descriptor = generatedDescriptor;
        }

        @Override
        public final KSerializer[] childSerializers() {
            // The array position must match element index 0 in the descriptor.
            return new KSerializer[]{IntSerializer.INSTANCE};
        }

        @Override
        public final Object deserialize(Decoder decoder) {
            SerialDescriptor desc = descriptor;
            CompositeDecoder structure = decoder.beginStructure(desc);
            // seen stays 0 unless index 0 is read, and the constructor then substitutes the
            // default.
            int seen = 0;
            int cooldownSeconds = 0;
            boolean decoding = true;
            while (decoding) {
                int decodeElementIndex = structure.decodeElementIndex(desc);
                // -1 is CompositeDecoder.DECODE_DONE, which ends the loop; any index other than 0
                // is rejected with UnknownFieldException.
                if (decodeElementIndex == -1) {
                    decoding = false;
                } else if (decodeElementIndex == 0) {
                    cooldownSeconds = structure.decodeIntElement(desc, 0);
                    seen = 1;
                } else {
                    throw new UnknownFieldException(decodeElementIndex);
                }
            }
            structure.endStructure(desc);
            return new SendCodeData(seen, cooldownSeconds);
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final void serialize(Encoder encoder, Object value) {
            SendCodeData data = (SendCodeData) value;
            int cooldownSeconds = data.cooldownSeconds;
            SerialDescriptor desc = descriptor;
            CompositeEncoder structure = encoder.beginStructure(desc);
            // the default value is only written when the encoder asks for defaults
            if (structure.shouldEncodeElementDefault(desc, 0) || cooldownSeconds != 60) {
                structure.encodeIntElement(desc, 0, cooldownSeconds);
            }
            structure.endStructure(desc);
        }

        @Override
        public final KSerializer[] typeParametersSerializers() {
            // The class has no type parameters, so there are no serializers to supply here.
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }
    }

    public static final class Companion {
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
