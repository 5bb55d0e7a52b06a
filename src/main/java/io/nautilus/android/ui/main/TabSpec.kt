/*
 * Pairs a tab id with its label resource and vector icon.
 */
package io.nautilus.android.ui.main

import androidx.compose.ui.graphics.vector.ImageVector

data class TabSpec(val id: String, val labelRes: Int, val icon: ImageVector)
