package io.nautilus.android.client.update

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.update.UpdateManifestParserKt.SHA256
import io.nautilus.android.client.update.UpdateManifestParserKt.requireInt
import io.nautilus.android.client.update.UpdateManifestParserKt.requireString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Checks for a newer build. The update manifest sits with the panel, at [MANIFEST_PATH] under its
 * base URL, so the `panel_url_list` setting that points the app at a panel points the check there
 * too. The installed version code is the package's own.
 */
class RealAppUpdateRepository(
    private val context: Context,
    private val client: OkHttpClient,
) {
    /** [UpdateCheck.Available] when the manifest names a newer version code with an asset for one of [currentAbis]. */
    suspend fun check(currentAbis: List<String>): UpdateCheck {
        val url = PanelEndpoints.resolveBaseUrl() + MANIFEST_PATH
        val bytes = withContext(Dispatchers.IO) { fetch(url) }
        val update = parse(bytes, url, currentAbis)
        val installed = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        return if (update != null && update.versionCode > installed) UpdateCheck.Available(update) else UpdateCheck.UpToDate.INSTANCE
    }

    /** Downloads the update metadata at the given URL, capped at 256 KiB. */
    private fun fetch(url: String): ByteArray {
        val request = Request.Builder().url(url).get().build()
        // Runs synchronously on the calling thread.
        return client.newCall(request).execute().use { response ->
            // Non-2xx status throws IllegalStateException, not InvalidUpdateManifest.
            if (!response.isSuccessful) throw IllegalStateException("update HTTP " + response.code)
            val body = response.body ?: throw IllegalStateException("update response missing body")
            // contentLength is -1 when unknown, which passes this check, so the size is checked
            // again after reading. 262144 bytes is 256 KiB.
            if (body.contentLength() > 262144L) throw InvalidUpdateManifest("metadata too large")
            body.bytes().also { if (it.size > 262144L) throw InvalidUpdateManifest("metadata too large") }
        }
    }

    /**
     * The manifest is `{"versionName", "versionCode", "notes", "assets": [{"abi", "url", "sha256", "size"}]}`.
     * The asset is the first that serves [currentAbis] in their order of preference (the device's
     * own ABI first); null when none does, since nothing then installs here. An asset URL may be
     * relative to the manifest.
     */
    private fun parse(bytes: ByteArray, manifestUrl: String, currentAbis: List<String>): AppUpdate? {
        val json = try {
            Json.parseToJsonElement(bytes.decodeToString()) as? JsonObject
        } catch (e: SerializationException) {
            null
        } ?: throw InvalidUpdateManifest("manifest is not a JSON object")
        val assets = (json["assets"] as? JsonArray)?.filterIsInstance<JsonObject>()
            ?: throw InvalidUpdateManifest("assets missing")
        val asset = currentAbis.firstNotNullOfOrNull { abi -> assets.firstOrNull { requireString(it, "abi") == abi } }
            ?: return null
        val sha256 = requireString(asset, "sha256")
        if (!SHA256.matches(sha256)) throw InvalidUpdateManifest("sha256 invalid")
        val size = requireInt(asset, "size").toLong()
        if (size <= 0L) throw InvalidUpdateManifest("size invalid")
        val url = manifestUrl.toHttpUrl().resolve(requireString(asset, "url")) ?: throw InvalidUpdateManifest("url invalid")
        return AppUpdate(
            requireString(json, "versionName"),
            requireInt(json, "versionCode"),
            (json["notes"] as? JsonPrimitive)?.contentOrNull.orEmpty(),
            UpdateAsset(requireString(asset, "abi"), url.toString(), sha256, size),
        )
    }

    companion object {
        /** Where the manifest is, under the panel base URL. */
        const val MANIFEST_PATH = "/android/update.json"
    }
}
