/*
 * Holds an external service's icon, label and subtitle resource IDs, and path.
 */
package io.nautilus.android.ui.main

import androidx.compose.ui.graphics.vector.ImageVector

internal data class ExternalService(
    val icon: ImageVector,
    val labelRes: Int,
    val subRes: Int,
    val path: String,
)
