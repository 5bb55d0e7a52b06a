package io.nautilus.android.ui.main

import java.util.concurrent.ConcurrentHashMap

/**
 * Resolves a package name to its label and icon, caching each result. Blank
 * names map to [system]; packages that [load] cannot resolve fall back to
 * their raw name with no icon.
 */
class AppInfoResolver(
    private val system: AppInfo,
    private val load: (String) -> AppInfo?,
) {
    private val cache = ConcurrentHashMap<String, AppInfo>()

    fun resolve(packageName: String): AppInfo {
        // Blank names never touch the cache.
        if (packageName.isBlank()) return system
        // Fallbacks are cached too, so a package installed later keeps its raw name. Concurrent
        // first calls may each run load.
        cache[packageName]?.let { return it }
        val resolved = load(packageName) ?: AppInfo(packageName, null)
        cache[packageName] = resolved
        return resolved
    }
}
