/*
 * Paints one of two auth screen backdrops into a DrawScope, picked by classId. Case 0 lays two
 * corner glows and then a 28dp grid whose lines fade in over the top 45% of the height. Any other
 * id draws an orb: a red halo, a gradient disc, an outline ring and 60 tick marks. Every size
 * comes from the scope's size or center, so each call fits whatever canvas it is given.
 */
package io.nautilus.android.ui.main

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import io.nautilus.android.ui.theme.NautilusColors
import kotlin.math.cos
import kotlin.math.sin

class AuthScreenDrawLambda(
            val colors: NautilusColors,
            val classId: Int
        ) : Function1<DrawScope, Unit> {

    override fun invoke(scope: DrawScope) {
        with(scope) {
        when (classId) {
      0 -> {
        // The glow is centred on the top-right corner with a radius of 90% of the width, and it
        // fades to transparent.
        drawRect(
          brush = Brush.radialGradient(
            listOf(
              colors.accentSoft,
              Color.Transparent
            ),
            center = Offset(
              size.width,
              0f
            ),
            radius = size.width * 0.9f
          )
        )


        val secondaryColor = colors.fg3
        // This is the mirrored glow from the bottom-left corner, in cyan at 6% alpha.
        drawRect(
          brush = Brush.radialGradient(
            colors = listOf(
              colors.cyan
                .copy(alpha = 0.06f),
              Color.Transparent
            ),
            center = Offset(
              0f,
              size.height
            ),
            radius = size.width * 0.9f,
          )
        )
        val gridSize = 28.dp.toPx()
        val fadeHeight = size.height * 0.45f
        var hLine = 0f
        // Vertical lines go at x = 0, 28dp, 56dp and so on, up to and including the width. The
        // gradient runs from transparent at y = 0 to 8% at fadeHeight and stays at 8% below that,
        // so only their tops fade.
        while (hLine <= size.width) {
          drawLine(
            brush = Brush.verticalGradient(
              colors = listOf(
                Color.Transparent,
                secondaryColor
                  .copy(alpha = 0.08f),
              ),
              startY = 0f,
              endY = fadeHeight,
            ),
            strokeWidth = 1f,
            start = Offset(
              hLine,
              0f
            ),
            end = Offset(
              hLine,
              size.height
            ),
          )
          hLine += gridSize
        }
        var vLine = 0f
        while (vLine <= size.height) {
          // A horizontal line's alpha scales with its y. For a height of 1000, fadeHeight is 450,
          // so a line at y = 225 gets 0.5 × 0.08 = 0.04, one at y = 0 is invisible, and lines from
          // y = 450 down get the full 0.08.
          val alphaScale = (vLine / fadeHeight).coerceIn(
            0f,
            1f
          )
          drawLine(
            color = secondaryColor
              .copy(alpha = 0.08f * alphaScale),
            strokeWidth = 1f,
            start = Offset(
              0f,
              vLine
            ),
            end = Offset(
              size.width,
              vLine
            ),
          )
          vLine += gridSize
        }
      }

      else -> {
        // The radius is 42% of the shorter side, so a 400×800 canvas gives orbRadius = 168.
        val orbRadius = size.minDimension * 0.42f
        val orbCenter = center
        // The halo reaches 1.35 × orbRadius (226.8 in that example), beyond the ticks.
        drawCircle(
          brush = Brush.radialGradient(
            colors = listOf(
              colors.red
                .copy(alpha = 0.28f),
              Color.Transparent,
            ),
            center = orbCenter,
            radius = orbRadius * 1.35f,
          ),
          radius = orbRadius * 1.35f,
          center = orbCenter,
        )
        // The disc fills 82% of orbRadius. Its gradient centre sits at 40%/35% of the canvas
        // rather than at the orb centre, which puts the highlight off-centre.
        drawCircle(
          brush = Brush.radialGradient(
            colors = listOf(
              colors.orbIdle1,
              colors.orbIdle2
            ),
            center = Offset(
              size.width * 0.4f,
              size.height * 0.35f
            ),
            radius = orbRadius,
          ),
          radius = orbRadius * 0.82f,
          center = orbCenter,
        )
        // The 2dp ring sits at the full orbRadius, between the disc edge (0.82) and the start of
        // the ticks (1.06).
        drawCircle(
          color = colors.line2,
          radius = orbRadius,
          center = orbCenter,
          style = Stroke(width = 2.dp.toPx()),
        )
        // The ticks are 6° apart. Every fifth one (0°, 30°, 60°, …) is major: it reaches 1.16
        // instead of 1.11 and is thicker and more opaque. Angle 0 points right, and because y
        // grows downward the angles advance clockwise.
        repeat(60) {
          val rad = Math.toRadians(
            (it * 6).toDouble()
          )
          val major = it % 5 == 0
          val cos = cos(rad).toFloat()
          val sin = sin(rad).toFloat()
          drawLine(
            color = colors.red
              .copy(alpha = if (major) 0.5f else 0.2f),
            strokeWidth = (if (major) 1.4f else 0.7f).dp.toPx(),
            start = Offset(
              orbCenter.x + cos * orbRadius * 1.06f,
              orbCenter.y + sin * orbRadius * 1.06f
            ),
            end = Offset(
              orbCenter.x + cos * orbRadius * if (major) 1.16f else 1.11f,
              orbCenter.y + sin * orbRadius * if (major) 1.16f else 1.11f
            ),
          )
        }
      }
    }
        }
    }
}
