package io.nautilus.android.ui.main

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import io.nautilus.android.viewmodel.TrafficPoint

/**
 * The chart points of one series of [points] in [scope]: spread evenly across the width and scaled
 * so that [max] reaches the top, both [pad] inside the edges. Needs two points or more.
 */
internal fun series(points: List<TrafficPoint>, pad: Float, scope: DrawScope, max: Double, pick: (TrafficPoint) -> Double): List<Offset> {
    val width = scope.size.width - 2f * pad
    val height = scope.size.height - 2f * pad
    return points.mapIndexed { i, p ->
        Offset(pad + i.toFloat() / (points.size - 1) * width, scope.size.height - pad - (pick(p) / max).toFloat() * height)
    }
}
