package io.nautilus.android.client.ffi

import kotlin.text.Charsets
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Decodes the `{code, data, ...}` JSON envelope returned by core calls.
 */
internal object Envelope {
    /**
     * ignoreUnknownKeys only governs decoding into classes; parseToJsonElement below reads any
     * well-formed JSON.
     */
    val json = Json { ignoreUnknownKeys = true }

    /**
     * Throws [IllegalStateException] unless the envelope's `code` is 0.
     */
    fun checkOk(bytes: ByteArray) {
        val s = String(bytes, Charsets.UTF_8)
        val obj = json.parseToJsonElement(s).jsonObject
        // A missing code reads as -1, so an envelope without one counts as failure. A non-integer
        // code throws here instead.
        val code = obj["code"]?.jsonPrimitive?.int ?: -1
        if (code != 0) {
            // The message carries the whole raw envelope.
            error("ffi call failed: $s")
        }
    }

    /**
     * Returns the envelope's `code` (0 on success, -1 when absent).
     */
    fun codeOf(bytes: ByteArray): Int {
        val s = String(bytes, Charsets.UTF_8)
        val obj = json.parseToJsonElement(s).jsonObject
        return obj["code"]?.jsonPrimitive?.int ?: -1
    }

    /** Returns the envelope's `data` object; throws when the call failed or `data` is missing. */
    fun dataObject(bytes: ByteArray): JsonObject {
        val s = String(bytes, Charsets.UTF_8)
        val obj = json.parseToJsonElement(s).jsonObject
        val code = obj["code"]?.jsonPrimitive?.int ?: -1
        if (code != 0) {
            error("ffi call failed: $s")
        }
        // A JSON null or non-object data throws IllegalArgumentException from jsonObject rather
        // than this message.
        return obj["data"]?.jsonObject ?: error("data missing in envelope: $s")
    }
}
