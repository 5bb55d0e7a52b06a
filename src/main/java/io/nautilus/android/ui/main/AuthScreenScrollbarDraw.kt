package io.nautilus.android.ui.main

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

// Page scrollbar: a full-size track plus a thumb sized by the visible share of the content
// (never shorter than 24dp) and placed by the scroll position.
internal class AuthScreenScrollbarDraw(
    private val state: ScrollState,
    private val trackColor: Color,
    private val thumbColor: Color,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val viewport = scope.size.height
        val maxScroll = state.maxValue.toFloat()
        // Total extent = viewport + maxScroll.
        val total = maxScroll + viewport
        // Thumb length is the visible share of the content: viewport 800px with maxScroll 1200
        // gives total 2000 and a 320px thumb.
        val thumbHeightRaw = viewport * viewport / total
        val thumbHeight = thumbHeightRaw.coerceAtLeast(with(scope) { 24.dp.toPx() })
        // The thumb travels over viewport minus its own height, so at full scroll its bottom meets
        // the track's bottom.
        val thumbTop = (viewport - thumbHeight) * (state.value.toFloat() / maxScroll)
        val width = scope.size.width
        scope.drawRoundRect(
            color = trackColor,
            topLeft = Offset(0f, 0f),
            size = Size(width, viewport),
            cornerRadius = CornerRadius(width / 2),
        )
        scope.drawRoundRect(
            color = thumbColor,
            topLeft = Offset(0f, thumbTop),
            size = Size(width, thumbHeight),
            cornerRadius = CornerRadius(width / 2),
        )
    }
}
