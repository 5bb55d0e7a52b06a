package io.nautilus.android.client.panel.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Parses an error body returned by the backend for non-2xx responses.
 *
 * Field errors from `data.errors` are joined into one text; otherwise the `message`
 * is used when an `error_code` is present, and the raw body is the last fallback.
 */
fun parseServerError(code: Int, body: String): PanelApiException.Server {
    // A body that is not valid JSON, or not an object, leaves root null, so every field below is
    // null and the raw body becomes the message.
    val root = runCatching { Json.parseToJsonElement(body) as? JsonObject }.getOrNull()
    val errorCode = (root?.get("error_code") as? JsonPrimitive)?.contentOrNull
    val verifyMethod = (root?.get("verify_method") as? JsonPrimitive)?.contentOrNull

    val accumulated = ((root?.get("data") as? JsonObject)?.get("errors") as? JsonObject)?.let { obj ->
        buildList {
            obj.values.forEach { v ->
                (v as? JsonArray)?.forEach { inner ->
                    (inner as? JsonPrimitive)?.contentOrNull?.let(::add)
                }
            }
        }.joinToString(", ")
    }

    // Only unquoted positive numbers are accepted
    val deviceLimit = (root?.get("device_limit") as? JsonPrimitive)
        ?.takeIf { !it.isString }?.content?.toIntOrNull()?.takeIf { it > 0 }
    val deviceCount = (root?.get("device_count") as? JsonPrimitive)
        ?.takeIf { !it.isString }?.content?.toIntOrNull()?.takeIf { it > 0 }
    val message = (root?.get("message") as? JsonPrimitive)?.contentOrNull

    // A message without an error_code is not treated as humanized; it still reaches the fallback,
    // but humanizedErrors stays null.
    val humanized = when {
        !accumulated.isNullOrBlank() -> accumulated
        !errorCode.isNullOrBlank() && !message.isNullOrBlank() -> message
        else -> null
    }
    // A 500-character HTML body is cut to 200 characters; an empty body with code 503 becomes
    // "HTTP 503".
    val fallback = humanized ?: message ?: body.take(200)

    return PanelApiException.Server(
        code,
        fallback.ifBlank { "HTTP $code" },
        errorCode,
        verifyMethod,
        deviceLimit,
        deviceCount,
        humanized,
    )
}
