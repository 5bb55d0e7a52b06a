package io.nautilus.android.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Enumerates installed apps.
 *
 * Scope decisions:
 * - Only apps that request the INTERNET permission.
 * - Only apps with a launcher intent.
 * - The host package itself is excluded.
 *
 * Sorting is by display label, case-insensitive.
 */
class PackageManagerAppsSource(
    val context: Context,
) {
    suspend fun installed(): List<AppEntry> = withContext(Dispatchers.IO) {
        val pm = context.packageManager
        val selfPkg = context.packageName
        // GET_PERMISSIONS fills requestedPermissions; without it that list is null and every app
        // is filtered out.
        pm.getInstalledPackages(PackageManager.GET_PERMISSIONS).asSequence()
            .filter { it.packageName != selfPkg }
            .filter { pkg ->
                pkg.requestedPermissions?.any {
                    it == Manifest.permission.INTERNET
                } == true
            }
            .mapNotNull { pkg ->
                // Only include apps with a launcher intent.
                if (pm.getLaunchIntentForPackage(pkg.packageName) == null) {
                    return@mapNotNull null
                }
                // A label that fails to load or comes back empty falls back to the package name,
                // so every entry has a non-empty label.
                val label = runCatching {
                    pkg.applicationInfo?.loadLabel(pm)?.toString()
                }.getOrNull().orEmpty().ifEmpty { pkg.packageName }
                AppEntry(pkg.packageName, label)
            }
            .sortedBy { it.label.lowercase() }
            .toList()
    }
}
