/*
 * Maps an installed package's info to an AppEntry of package name and display label.
 */
package io.nautilus.android.ui.main

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import io.nautilus.android.data.AppEntry

internal class PackageEntryMapper(
    private val manager: PackageManager,
) : (PackageInfo) -> AppEntry? {
    override fun invoke(info: PackageInfo): AppEntry? {
        // Packages without application info yield null rather than an entry.
        val app = info.applicationInfo ?: return null
        val pkg = info.packageName
        val label = manager.getApplicationLabel(app).toString()
        return AppEntry(pkg, label)
    }
}
