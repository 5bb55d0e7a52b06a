package io.nautilus.android.client.panel.api;

import kotlin.text.StringsKt__StringNumberConversionsJVMKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.InlineClassDescriptor;
import kotlinx.serialization.internal.PrimitiveSerialDescriptor;
import kotlinx.serialization.internal.SerialDescriptorForNullable;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.json.internal.StreamingJsonDecoder;
import kotlinx.serialization.json.internal.StreamingJsonEncoder;

import okio._SegmentedByteString;

/**
 * 显示倍率的容错反序列化：数字或数字字符串均可；仅当解析结果有限且不为负时返回，
 * 否则（非 JSON 解码器、非基本值、无法解析、inf/NaN、负数）返回 null。
 */
public final class DisplayRateSerializer implements KSerializer {
    public static final DisplayRateSerializer INSTANCE = new DisplayRateSerializer();
    public static final SerialDescriptorForNullable descriptor;

    static {
        PrimitiveSerialDescriptor PrimitiveSerialDescriptor = _SegmentedByteString.PrimitiveSerialDescriptor("DisplayRate");
        descriptor = new SerialDescriptorForNullable(PrimitiveSerialDescriptor);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        StreamingJsonDecoder streamingJsonDecoder;
        // Only the JSON decoder exposes the raw element; any other decoder gives null.
        if (decoder instanceof StreamingJsonDecoder) {
            streamingJsonDecoder = (StreamingJsonDecoder) decoder;
        } else {
            streamingJsonDecoder = null;
        }
        if (streamingJsonDecoder != null) {
            JsonElement decodeJsonElement = streamingJsonDecoder.decodeJsonElement();
            if (decodeJsonElement != null) {
                if (decodeJsonElement instanceof JsonPrimitive) {
                    InlineClassDescriptor jsonUnquotedLiteralDescriptor = JsonElementKt.jsonUnquotedLiteralDescriptor;
                    // Number and string primitives both parse from their content. Example: 1.5 and
                    // "1.5" give 1.5, and "abc" gives null.
                    Double doubleOrNull = StringsKt__StringNumberConversionsJVMKt.toDoubleOrNull(((JsonPrimitive) decodeJsonElement).getContent());
                    if (doubleOrNull != null) {
                        double doubleValue = doubleOrNull.doubleValue();
                        // The abs test rejects infinities and NaN, since NaN fails every
                        // comparison, while -0.0 passes the sign test. Example: -1 gives null.
                        if (Math.abs(doubleValue) <= Double.MAX_VALUE && doubleValue >= 0.0d) {
                            return doubleOrNull;
                        }
                        return null;
                    }
                    return null;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(StreamingJsonEncoder streamingJsonEncoder, Object obj) {
        Double d = (Double) obj;
        // Null is written as JSON null.
        if (d == null) {
            streamingJsonEncoder.encodeNull();
        } else {
            streamingJsonEncoder.encodeDouble(d.doubleValue());
        }
    }
}
