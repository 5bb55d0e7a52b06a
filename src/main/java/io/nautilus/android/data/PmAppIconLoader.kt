/*
 * Loads app icons from the package manager as Compose bitmaps off the main thread, caching results
 * by package name.
 */
package io.nautilus.android.data

import android.content.Context
import android.util.LruCache
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PmAppIconLoader(val context: Context) {

    /**
     * Capacity counts entries, not bytes, because sizeOf is not overridden.
     */
    val cache = LruCache<String, ImageBitmap>(256)

    // Returns null if the package's icon can't be loaded; successful loads are cached.
    suspend fun load(pkg: String): ImageBitmap? = withContext(Dispatchers.IO) {
        // Failures are never cached, so an unknown package is looked up again on each call.
        cache.get(pkg) ?: runCatching {
            val drawable = context.packageManager.getApplicationIcon(pkg)
            drawable.toBitmap().asImageBitmap()
        }.getOrNull()?.also { bm ->
            cache.put(pkg, bm)
        }
    }
}
