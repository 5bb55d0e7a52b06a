/*
 * Downloads an update APK into a target file, resuming a partial file with an HTTP Range request
 * when it can, and reports progress as (downloaded, total) bytes. The SHA-256 digest takes any
 * kept bytes first and then each received chunk, so it covers the whole file. The file must match
 * the asset's size and hash, or it is deleted and an error is thrown.
 */
package io.nautilus.android.client.update

import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class RealAppUpdateDownloader(private val client: OkHttpClient) {
    @OptIn(InternalCoroutinesApi::class)
    suspend fun download(
        update: AppUpdate,
        target: File,
        onProgress: (Long, Long) -> Unit,
    ) {
        // The caller's job is captured before switching dispatchers so that cancelling it can
        // abort the HTTP call.
        val job = coroutineContext.job
        withContext(Dispatchers.IO) {
            target.parentFile?.mkdirs()
            // With an asset size of 1000 and a 400-byte file, the request asks for bytes=400-; a
            // longer file is capped at 1000.
            val resumeBytes = target.length().coerceAtMost(update.asset.size)
            // A file that already has the full size is downloaded again from the start.
            if (resumeBytes == update.asset.size && resumeBytes > 0L) target.delete()
            val startBytes = if (resumeBytes == update.asset.size && resumeBytes > 0L) 0L else resumeBytes
            val request = Request.Builder()
                .url(update.asset.url)
                .apply { if (startBytes > 0L) header("Range", "bytes=$startBytes-") }
                .build()
            val call = client.newCall(request)

            // With onCancelling = true this fires as soon as cancellation begins, which aborts the
            // blocking execute() or read instead of waiting for it to finish.
            job.invokeOnCompletion(onCancelling = true) { cause ->
                if (cause != null) {
                    call.cancel()
                }
            }

            call.execute().use { response ->
                if (!response.isSuccessful && response.code != 206) {
                    throw IllegalStateException("update APK HTTP ${response.code}")
                }
                val body = response.body ?: throw IllegalStateException("update APK missing body")
                // An asset size of zero or less falls back to the response length, clamped so that
                // an unknown -1 becomes 0.
                val total = update.asset.size.takeIf { it > 0L } ?: body.contentLength().coerceAtLeast(0L)
                val digest = MessageDigest.getInstance("SHA-256")
                var downloaded = startBytes
                // Only a 206 reply continues the file. A 200 reply to a range request sends the
                // whole body, so the old bytes are discarded and counting restarts at zero.
                val append = startBytes > 0L && response.code == 206
                if (append) {
                    target.inputStream().buffered().use { input ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE * 8)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            digest.update(buffer, 0, read)
                        }
                    }
                } else {
                    target.delete()
                    downloaded = 0L
                }
                onProgress(downloaded, total)
                FileOutputStream(target, append).buffered().use { output ->
                    body.byteStream().buffered().use { input ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE * 8)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            digest.update(buffer, 0, read)
                            downloaded += read
                            onProgress(downloaded, total)
                        }
                    }
                }
                val sha256 = digest.digest().joinToString("") { byte -> "%02x".format(byte) }
                // The hex string uses lowercase digits, so the manifest hash must be lowercase to
                // match.
                if (downloaded != update.asset.size || sha256 != update.asset.sha256) {
                    target.delete()
                    throw InvalidUpdateManifest("downloaded APK verification failed")
                }
            }
        }
    }
}
