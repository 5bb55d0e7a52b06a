/*
 * Stand-in for the app's update host, served by the panel stand-in (PanelStub): the update manifest
 * at GET /android/update.json under the panel base URL, and the file it names for each ABI at
 * /android/update/nautilus-<versionCode>-<abi>.apk (one set of bytes for every ABI, standing in for
 * an APK). A file request with `Range: bytes=N-` is answered 206 from byte N, as a CDN would.
 *
 * Admin hooks for tests: versionName / versionCode (the version served; 0.4.14 / 414 is the app's
 * own), wrongChecksum (the manifest names a SHA-256 that the file does not have), cutNextFile (the
 * next file response stops halfway and drops the connection), manifestBody (serve this text as the
 * manifest instead), ranges (the Range header of each file request, null when none).
 */
package stubs

import java.security.MessageDigest
import kotlin.random.Random
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer

class PanelStubUpdate(private val baseUrl: () -> String) {
    var versionName = "0.4.15"
    var versionCode = 415
    var notes = "### Fixes\n- Faster start\n### Added\n- Update from the app"
    var wrongChecksum = false
    var cutNextFile = false
    var manifestBody: String? = null
    val ranges = ArrayList<String?>()

    /** The bytes served as the update file. */
    val file: ByteArray = Random(415).nextBytes(192 * 1024)
    val sha256: String = MessageDigest.getInstance("SHA-256").digest(file).joinToString("") { "%02x".format(it) }

    /** The answer to [request] when it is one of the update paths, else null. */
    fun serve(request: RecordedRequest): MockResponse? {
        val path = request.requestUrl?.encodedPath ?: return null
        return when {
            path == "/android/update.json" ->
                MockResponse().setHeader("Content-Type", "application/json").setBody(manifestBody ?: manifest())
            path.startsWith("/android/update/") && path.endsWith(".apk") -> file(request.getHeader("Range"))
            else -> null
        }
    }

    private fun manifest(): String = buildJsonObject {
        put("versionName", versionName)
        put("versionCode", versionCode)
        put("notes", notes)
        putJsonArray("assets") {
            for (abi in listOf("arm64-v8a", "armeabi-v7a", "x86_64", "x86")) addJsonObject {
                put("abi", abi)
                put("url", "${baseUrl()}/android/update/nautilus-$versionCode-$abi.apk")
                put("sha256", if (wrongChecksum) sha256.reversed() else sha256)
                put("size", file.size)
            }
        }
    }.toString()

    private fun file(range: String?): MockResponse {
        ranges += range
        val start = range?.let { Regex("bytes=(\\d+)-").matchEntire(it)?.groupValues?.get(1)?.toInt() } ?: 0
        if (start >= file.size) {
            return MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */${file.size}")
        }
        val response = MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
            .setBody(Buffer().write(file, start, file.size - start))
        if (start > 0) {
            response.setResponseCode(206).setHeader("Content-Range", "bytes $start-${file.size - 1}/${file.size}")
        }
        if (cutNextFile) {
            cutNextFile = false
            response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
        }
        return response
    }
}
