/*
 * Reads required fields from a parsed JSON manifest, turning an absent, null, non-numeric or
 * out-of-range value into InvalidUpdateManifest with the message "<key> missing".
 */
package io.nautilus.android.client.update;

import kotlin.text.Regex;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public abstract class UpdateManifestParserKt {

    /**
     * Only lowercase hexadecimal digits fall in the class; an uppercase "A" does not match.
     */
    public static final Regex SHA256 = new Regex("[0-9a-f]{64}");

    public static final int requireInt(JsonObject json, String key) {
        JsonElement jsonElement = (JsonElement) json.get(key);

        if (jsonElement != null) {
            JsonPrimitive jsonPrimitive = JsonElementKt.getJsonPrimitive(jsonElement);
            Integer value = null;
            Long parsed = null;

            try {
                // Non-numeric content makes this throw; the exception is swallowed so the key is
                // reported as missing.
                parsed = JsonElementKt.getLong(jsonPrimitive);
            } catch (IllegalArgumentException e) {
                // Not a number; treated as missing.
            }

            if (parsed != null) {
                long longValue = parsed;

                // Only longs inside the int range are kept; 3000000000, for example, leaves value
                // null and ends in the missing error.
                if (-2147483648L <= longValue && longValue <= 2147483647L) {
                    value = (int) longValue;
                }
            }

            if (value != null) {
                return value;
            }
        }

        throw new InvalidUpdateManifest(key.concat(" missing"));
    }

    public static final String requireString(JsonObject json, String key) {
        JsonElement jsonElement = (JsonElement) json.get(key);

        if (jsonElement != null) {
            JsonPrimitive jsonPrimitive = JsonElementKt.getJsonPrimitive(jsonElement);
            // JsonNull is itself a primitive, so it is checked explicitly and treated like an
            // absent key; a number such as 5 is accepted as the text "5".
            String string = jsonPrimitive instanceof JsonNull ? null :
                    jsonPrimitive.getContent();

            if (string != null) {
                return string;
            }
        }

        throw new InvalidUpdateManifest(key.concat(" missing"));
    }
}
