/*
 * Builds an AppInfo from a package's label and its icon, converted to an image bitmap.
 */
package io.nautilus.android.ui.main

import android.content.pm.PackageManager
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap

internal class AppInfoLoader(
    private val manager: PackageManager,
) : (String) -> AppInfo? {
    /**
     * Any failure, such as an unknown package, yields null instead of throwing.
     */
    override fun invoke(packageName: String): AppInfo? = runCatching {
        val info = manager.getApplicationInfo(packageName, 0)
        val label = manager.getApplicationLabel(info).toString()
        val icon = manager.getApplicationIcon(info).toBitmap()
        AppInfo(label = label, icon = icon.asImageBitmap())
    }.getOrNull()
}
