package io.nautilus.android.client.assets

import java.io.File
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Installs the bundled rule/geo assets from APK assets (rules/) into targetDir.
 *
 * Strategy: the bundled rules/rule-assets.version is compared with the rule-assets.installed
 * stamp in targetDir; if they match and every asset is present, no copy happens.
 * Otherwise each asset is copied to a .tmp, then rename()d into place, and the stamp is
 * written the same way afterwards.
 */
class RuleAssetInstaller(
    private val source: (String) -> InputStream,
    private val targetDir: File,
) {
    private val ioContext: CoroutineContext = Dispatchers.IO
    private val mutex = Mutex()

    /** Idempotent. Serialized so concurrent triggers don't race. */
    suspend fun ensureInstalled(): Result<Unit> = mutex.withLock {
        withContext(ioContext) {
            runCatching { installIfNeeded() }
        }
    }

    private fun installIfNeeded() {
        val bundledVersion = source("$SOURCE_DIR/$VERSION_FILE")
            .use { it.readBytes().toString(Charsets.UTF_8).trim() }
        val installedStamp = File(targetDir, INSTALLED_FILE)
        val installedVersion = if (installedStamp.exists()) installedStamp.readText().trim() else null
        // A matching version alone is not enough: any missing asset forces all of them to be
        // copied again.
        if (installedVersion == bundledVersion &&
            ASSET_NAMES.all { File(targetDir, it).exists() }
        ) {
            return
        }
        for (name in ASSET_NAMES) {
            val target = File(targetDir, name)
            val cache = File(target.parentFile, "${target.name}.tmp")
            try {
                source("$SOURCE_DIR/$name").use { input ->
                    cache.outputStream().use { output -> input.copyTo(output) }
                }
                // renameTo signals failure by returning false; check turns that into an exception
                // caught into the Result.
                check(cache.renameTo(target)) { "rename failed: ${target.name}" }
            } finally {
                // Removes a partial .tmp after a failed copy or rename; after a successful rename
                // there is nothing left to delete.
                cache.delete()
            }
        }
        // Stamp written only after every asset is in place, so a failure partway keeps the old
        // stamp and the next call copies again.
        val stampCache = File(installedStamp.parentFile, "${installedStamp.name}.tmp")
        try {
            stampCache.writeText(bundledVersion)
            check(stampCache.renameTo(installedStamp)) { "rename failed: ${installedStamp.name}" }
        } finally {
            stampCache.delete()
        }
    }

    companion object {
        private const val SOURCE_DIR = "rules"
        private const val VERSION_FILE = "rule-assets.version"
        private const val INSTALLED_FILE = "rule-assets.installed"
        private val ASSET_NAMES = listOf("geoip.metadb", "geosite.dat", "BundleMRS.7z")
    }
}
