/*
 * Reads a display rate from JSON leniently and writes it back as a plain number; the descriptor
 * marks it as a nullable double.
 */
package io.nautilus.android.client.panel.api;

import kotlin.text.StringsKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.json.JsonDecoder;

/**
 * 显示倍率的容错反序列化：数字或数字字符串均可；仅当解析结果有限且不为负时返回，
 * 否则（非 JSON 解码器、非基本值、无法解析、inf/NaN、负数）返回 null。
 */
public final class DisplayRateSerializer implements KSerializer<Double> {
    public static final DisplayRateSerializer INSTANCE = new DisplayRateSerializer();
    public static final SerialDescriptor descriptor;

    static {
        descriptor = SerialDescriptorsKt.getNullable(SerialDescriptorsKt.PrimitiveSerialDescriptor("DisplayRate", PrimitiveKind.DOUBLE.INSTANCE));
    }

    @Override
    public final Double deserialize(Decoder decoder) {
        JsonDecoder streamingJsonDecoder;
        if (decoder instanceof JsonDecoder) {
            streamingJsonDecoder = (JsonDecoder) decoder;
        } else {
            streamingJsonDecoder = null;
        }
        if (streamingJsonDecoder != null) {
            JsonElement decodeJsonElement = streamingJsonDecoder.decodeJsonElement();
            if (decodeJsonElement != null) {
                if (decodeJsonElement instanceof JsonPrimitive) {
                    // getContent gives the text of both 1.5 and "1.5", so both decode to 1.5; a
                    // JSON null has the content "null", which does not parse and yields null.
                    Double doubleOrNull = StringsKt.toDoubleOrNull(((JsonPrimitive) decodeJsonElement).getContent());
                    if (doubleOrNull != null) {
                        double doubleValue = doubleOrNull.doubleValue();
                        // NaN and ±Infinity fail the abs test and negatives fail the sign test;
                        // -0.0 passes because -0.0 >= 0.0 holds.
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
        // A non-JSON decoder yields null without the decoder being read.
        return null;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder streamingJsonEncoder, Double d) {
        // A rate that arrived as a string is written back as a number.
        if (d == null) {
            streamingJsonEncoder.encodeNull();
        } else {
            streamingJsonEncoder.encodeDouble(d.doubleValue());
        }
    }
}
