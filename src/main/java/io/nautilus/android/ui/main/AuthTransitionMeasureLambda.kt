package io.nautilus.android.ui.main

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

/**
 * Measures the content unchanged and places it shifted horizontally by the given fraction
 * of the maximum width.
 */
internal fun slideMeasure(offsetFraction: Float): MeasureScope.(Measurable, Constraints) -> MeasureResult =
    { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        layout(placeable.width, placeable.height) {
            // E.g. maxWidth 1000 and fraction 0.25 give x = 250; toInt truncates, and
            // placeRelative mirrors the shift in right-to-left layouts.
            placeable.placeRelative((constraints.maxWidth * offsetFraction).toInt(), 0)
        }
    }
