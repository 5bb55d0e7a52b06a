/*
 * Renders a circular dial into a DrawScope in layers drawn back to front: a breathing radial glow,
 * a gradient-filled core, a stroked ring and sixty tick marks. Then, inside a rotated canvas
 * section, it draws an optional blurred arc and a gradient arc, both sized by the sweep State. All
 * geometry scales from one unit, the smaller canvas side divided by 170, so the dial keeps its
 * proportions at any size. The blur filter on the passed-in Paint is rebuilt only when the radius
 * held in blurCache[0] changes. The canvas save is paired with a call in a finally block after the
 * rotated drawing.
 */
package io.nautilus.android.ui.main

import android.graphics.BlurMaskFilter
import android.graphics.Paint
import androidx.collection.`ObjectListKt$$ExternalSyntheticOutline0`
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.AndroidCanvas_androidKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.lifecycle.WeakReference
import io.nautilus.android.ui.theme.NautilusColors
import io.sentry.util.LoadClass

// Offsets and sizes are two floats packed into one Long (x in the high bits, y in the low bits).
private fun packFloats(x: Float, y: Float): Long =
    (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

/**
 * Draws the orb: glow, core, ring, 60-tick dial, and the rotated glow/gradient arcs.
 */
class HomeScreenLambda16(
    val highlighted: Boolean,
    val rotating: Boolean,
    val ringColor: Long,
    val glowColor: State<*>,
    breath: InfiniteTransition.TransitionAnimationState<*, *>,
    val coreStartColor: State<*>,
    val coreEndColor: State<*>,
    val tickColor: State<*>,
    rotation: InfiniteTransition.TransitionAnimationState<*, *>,
    val colors: NautilusColors,
    val blurCache: FloatArray,
    val glowPaint: Paint,
    val sweep: State<*>,
) : (Any?) -> Any? {
    // Kept as State so each draw reads the current animated value; both breath and rotation are
    // cast to Number when read.
    val breath: State<*> = breath
    val rotation: State<*> = rotation

    // Expects a DrawScope argument and returns Unit; any other argument type fails at the cast.
    override fun invoke(p1: Any?): Any? {
        val accent = colors.accent
        val scope = p1 as DrawScope
        // Example: a 340 x 400 canvas gives unit 340 / 170 = 2.0 and radius 71 * 2 = 142.
        val unit = Size.getMinDimension_impl(scope.getSize_NH_jbRc()) / 170.0f
        val radius = unit * 71.0f
        val center = scope.getCenter_F1C5BW0()
        // Unpacks the center from the packed Long, with x in the high 32 bits and y in the low 32
        // bits.
        val centerX = Float.fromBits((center shr 32).toInt())
        val centerY = Float.fromBits((center and 0xffffffffL).toInt())
        // Either flag turns on the breathing glow and the blurred arc below, while only rotating
        // turns the arcs.
        val animated = highlighted || rotating

        // Outer glow
        val glow = (glowColor.value as Color).value
        // A breath value of 0 gives glow alpha 0.55 and a value of 1 gives 1.0; when neither flag
        // is set the alpha stays at 1.0.
        val glowAlpha = if (animated) (breath.value as Number).toFloat() * 0.45f + 0.55f else 1.0f
        // At breath 1 the glow grows by 3%, for example from 1.28 * 142 = 181.76 to about 187.2.
        val glowRadius =
            (if (animated) (breath.value as Number).toFloat() * 0.03f + 1.0f else 1.0f) * (1.28f * radius)
        scope.drawCircle_V9BoPsw(
            LoadClass.`radialGradient_P_Vx_Ks$default`(
                listOf(
                    Color(Color.`copy_wmQWz5c$default`(Color.getAlpha_impl(glow) * glowAlpha, glow)),
                    Color(Color.Transparent),
                ),
                center,
                glowRadius,
                8,
            ),
            glowRadius,
            center,
        )

        // Core fill
        val coreColors = listOf(coreStartColor.value as Color, coreEndColor.value as Color)
        // The core gradient is centered at 40% of the width and 35% of the height, which is up and
        // to the left of the circle center.
        val coreX = Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt()) * 0.4f
        val coreY = Float.fromBits((scope.getSize_NH_jbRc() and 0xffffffffL).toInt()) * 0.35f
        // The core radius is 8 units inside the ring, e.g. 142 - 16 = 126, which leaves a visible
        // gap before the stroke.
        scope.drawCircle_V9BoPsw(
            LoadClass.`radialGradient_P_Vx_Ks$default`(coreColors, packFloats(coreX, coreY), 1.1f * radius, 8),
            radius - 8.0f * unit,
            center,
        )

        // Ring
        val strokeWidth = unit * 3.0f
        // The ring stroke is 3 units wide, and the same strokeWidth is reused for both arcs below.
        val stroke = Stroke(strokeWidth, 0.0f, 0, 0, null, 30)
        DrawScope.`drawCircle_VaOC9Bg$default`(scope, ringColor, radius, center, stroke, 104)

        // Dial: 60 ticks, every fifth one longer and thicker
        val ticks = (tickColor.value as Color).value
        // Tick i sits at i * 6 - 90 degrees, so i = 0 points straight up and the 60 ticks cover
        // the full 360 degrees.
        for (i in 0 until 60) {
            val angle = Math.toRadians(i * 6.0 - 90.0)
            val major = i % 5 == 0
            val cos = Math.cos(angle).toFloat()
            val sin = Math.sin(angle).toFloat()
            // Every tick starts 14 units outside the ring. The twelve major ticks (i = 0, 5, ...,
            // 55) reach 20 units out and are 1.2 units wide; minor ticks reach 17 units out and
            // are 0.6 units wide.
            val inner = 14.0f * unit + radius
            val outer = (if (major) 20.0f else 17.0f) * unit + radius
            DrawScope.`drawLine_NGM6Ib0$default`(
                scope,
                ticks,
                packFloats(cos * inner + centerX, inner * sin + centerY),
                packFloats(cos * outer + centerX, outer * sin + centerY),
                (if (major) 1.2f else 0.6f) * unit,
                496,
            )
        }

        // Rotation applies only while rotating, so when only highlighted is set the arcs draw at 0
        // degrees.
        val degrees = if (rotating) (rotation.value as Number).toFloat() else 0.0f
        val drawContext = scope.getDrawContext()
        val savedSize = drawContext.getSize_NH_jbRc()
        // This save() is matched by the call in the finally block, which receives the size
        // captured just before it.
        drawContext.getCanvas().save()
        try {
            (drawContext.globalScope as WeakReference).rotate_Uv8p0NA(degrees, center)

            // Blurred glow arc drawn on the native canvas
            if (highlighted || rotating) {
                val canvas = scope.getDrawContext().getCanvas()
                val blurRadius = 6.0f * unit
                // The BlurMaskFilter is recreated only when the blur radius differs from
                // blurCache[0], so frames at an unchanged canvas size reuse the existing filter.
                if (blurCache[0] != blurRadius) {
                    glowPaint.maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
                    blurCache[0] = blurRadius
                }
                glowPaint.style = Paint.Style.STROKE
                glowPaint.strokeWidth = strokeWidth
                glowPaint.strokeCap = Paint.Cap.ROUND
                glowPaint.color = ColorKt.toArgb_8_81llA(colors.accentGlow)
                val nativeCanvas = AndroidCanvas_androidKt.getNativeCanvas(canvas)
                // The arc starts at -90 degrees, the top of the circle before rotation, and a
                // positive sweep draws clockwise. It goes through the native canvas because the
                // mask filter lives on an android.graphics.Paint.
                nativeCanvas.drawArc(
                    centerX - radius,
                    centerY - radius,
                    centerX + radius,
                    centerY + radius,
                    -90.0f,
                    (sweep.value as Number).toFloat(),
                    false,
                    glowPaint,
                )
            }

            // Gradient arc
            val gradient = LoadClass.`linearGradient_mHitzGk$default`(
                arrayOf(
                    Pair(0.0f, Color(Color.`copy_wmQWz5c$default`(0.6f, accent))),
                    Pair(0.5f, Color(accent)),
                    Pair(1.0f, Color(Color.`copy_wmQWz5c$default`(0.85f, accent))),
                ),
                packFloats(centerX - radius, centerY - radius),
                packFloats(centerX + radius, centerY + radius),
            )
            // The gradient above runs diagonally across the ring's bounding box, from the accent
            // color at 0.6 alpha at the top-left, through full accent at the midpoint, to 0.85
            // alpha at the bottom-right.
            val sweepAngle = (sweep.value as Number).toFloat()
            // The arc's box starts at the top-left corner (center minus radius) and is a
            // diameter-sized square, the same box the native glow arc uses.
            val diameter = 2.0f * radius
            scope.drawArc_illE91I(
                gradient,
                sweepAngle,
                packFloats(centerX - radius, centerY - radius),
                packFloats(diameter, diameter),
                Stroke(strokeWidth, 0.0f, 1, 0, null, 26),
            )
        } finally {
            // This runs in finally, so it is reached even when a draw call inside the rotated
            // section throws.
            `ObjectListKt$$ExternalSyntheticOutline0`.m(drawContext, savedSize)
        }
        return Unit
    }
}
