/*
 * Label and optional icon shown for an app; icon is null for unresolved packages.
 */
package io.nautilus.android.ui.main

import androidx.compose.ui.graphics.ImageBitmap

data class AppInfo(
    val label: String,
    val icon: ImageBitmap?,
)
