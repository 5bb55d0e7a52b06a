/*
 * Builds a content-drawing lambda that draws the host content first, so the color-filtered bitmap
 * always lands on top of it.
 */
package io.nautilus.android.ui.main

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.withTransform

/**
 * Draws the content, then the bitmap shifted horizontally and rotated by 45 degrees.
 */
internal fun rotatedImageOverlay(
    shift: Float,
    bitmap: ImageBitmap,
    filter: BlendModeColorFilter,
): ContentDrawScope.() -> Unit =
    {
        drawContent()
        withTransform({
            translate(shift, 0f)
            // Rotation comes after the translation, so it pivots about the shifted origin (shift,
            // 0), not the bitmap's center.
            rotate(45f, Offset.Zero)
        }) {
            drawImage(bitmap, colorFilter = filter)
        }
    }
