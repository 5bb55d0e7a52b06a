package io.nautilus.android.client.panel.subscription

import java.io.File
import java.security.MessageDigest
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Last-good cache of the subscription body. Two files under [dir]: `config.yaml` (verbatim body)
 * + `meta.json` (`{"fetchedAtMs": Long}`).
 *
 * Atomic write-then-rename (create a temp file in the SAME dir, rename over the target) — a
 * failed write leaves the last-good file intact. The `@Synchronized` methods make the
 * read-modify-write calls mutually exclusive.
 */
class SubscriptionConfigStore(val dir: File) {

    /** `{"fetchedAtMs": Long}` — the on-disk meta shape. */
    @Serializable
    data class Meta(val fetchedAtMs: Long)

    /**
     * The last-good cached body, or null when there is none or it is blank. A missing or
     * unreadable `meta.json` yields a fetch time of 0.
     */
    @Synchronized
    fun read(): CachedSubscriptionConfig? {
        val body = runCatching { File(dir, "config.yaml").readText() }.getOrNull()
        return if (body.isNullOrBlank()) {
            null
        } else {
            val fetchedAtMs = if (File(dir, "meta.json").isFile) {
                runCatching {
                    json.decodeFromString(Meta.serializer(), File(dir, "meta.json").readText())
                }.getOrNull()?.fetchedAtMs ?: 0L
            } else {
                0L
            }
            CachedSubscriptionConfig(fetchedAtMs, body, sha256Of(body))
        }
    }

    /** Record a fetch time of [nowMs] without touching the body. */
    @Synchronized
    fun touch(nowMs: Long) {
        // Without a cached body there is nothing to stamp; don't create a meta.json on its own.
        if (read() == null) return
        atomicWrite(File(dir, "meta.json"), json.encodeToString(Meta.serializer(), Meta(nowMs)))
    }

    /** Create the dir, then atomic-write `config.yaml` + `meta.json`. */
    @Synchronized
    fun write(body: String, nowMs: Long) {
        // createTempFile fails when the directory does not exist, so it is created first.
        dir.mkdirs()
        atomicWrite(File(dir, "config.yaml"), body)
        // The body is written first, so if this step fails the new body is kept alongside the
        // previous fetch time.
        atomicWrite(File(dir, "meta.json"), json.encodeToString(Meta.serializer(), Meta(nowMs)))
        sha256Of(body)
    }

    /** Write [text] to a temp file in [dir] and rename it over [target]; the temp is removed on failure. */
    fun atomicWrite(target: File, text: String) {
        // The temp file sits in the same directory so the rename stays on one filesystem.
        val tmp = File.createTempFile(target.name, ".tmp", dir)
        try {
            tmp.writeText(text)
            // renameTo reports failure by returning false rather than throwing, so check turns
            // that into an exception, which the catch below cleans up after.
            check(tmp.renameTo(target)) { "atomic rename failed: ${target.name}" }
        } catch (e: Throwable) {
            tmp.delete()
            throw e
        }
    }

    companion object {
        /**
         * Extra keys in meta.json are ignored rather than failing the decode and falling back to
         * 0.
         */
        val json: Json = Json { ignoreUnknownKeys = true }

        /** Lower-case hex SHA-256 of [text]; an equal hash means an unchanged config. */
        fun sha256Of(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
