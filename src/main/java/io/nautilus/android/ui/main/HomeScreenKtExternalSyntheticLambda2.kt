/*
 * Packs three unrelated callbacks behind one function type and picks the behaviour by classId. A
 * classId of 0 paints a traffic chart into a DrawScope, 1 fills in snackbar semantics, and any
 * other value returns an updated set of package names. The chart constructor fixes classId to 0,
 * while the other constructor swaps its arguments so the text lands in data. invoke casts data,
 * owner and input to the types its branch expects, so a mismatched slot fails with a
 * ClassCastException.
 */
package io.nautilus.android.ui.main

import androidx.compose.material3.SnackbarData
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.dismiss
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.unit.dp
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.viewmodel.RoutingViewModel
import io.nautilus.android.viewmodel.TrafficPoint

class HomeScreenKtExternalSyntheticLambda2 private constructor(
    val classId: Int,
    val data: Any?,
    val owner: Any?,
    val flag: Boolean,
) : (Any?) -> Any? {

    constructor(points: List<TrafficPoint>, colors: NautilusColors, glow: Boolean) : this(0, points, colors, glow)

    constructor(classId: Int, owner: Any, text: String, flag: Boolean) : this(classId, text, owner, flag)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {
        when (classId) {
            0 -> {
                val points = data as List<TrafficPoint>
                val colors = owner as NautilusColors
                val scope = input as DrawScope
                with(scope) {
                    // Fewer than two samples cannot form a segment, so the chart branch below only
                    // runs with two or more points.
                    if (points.size < 2) {
                        // Not enough samples for a chart: draw only the baseline
                        drawLine(
                            colors.line2,
                            Offset(0f, size.height - 4.dp.toPx()),
                            Offset(size.width, size.height - 4.dp.toPx()),
                            strokeWidth = 1.dp.toPx(),
                        )
                    } else {
                        // Bottom inset for the chart; the area fill closes at size.height minus
                        // this value, the same 4 dp baseline as the empty case.
                        val pad = 4.dp.toPx()
                        // Download and upload share one scale so their lines stay comparable; it
                        // is floored at 1.0, so an all-zero window is drawn against 1.0 rather
                        // than 0.0.
                        var maxRate = points.maxOf { maxOf(it.dl, it.ul) }
                        if (maxRate < 1.0) {
                            maxRate = 1.0
                        }
                        val downloadSeries = series(points, pad, scope, maxRate) { it.dl }
                        val uploadSeries = series(points, pad, scope, maxRate) { it.ul }
                        val maxConns = points.maxOf { it.conns }
                        // Twice the peak connection count, with the peak floored at 1: a peak of 5
                        // gives 10.0, and a peak of 0 gives 2.0.
                        val connsScale = (if (maxConns >= 1) maxConns else 1) * 2.0
                        val connsSeries = series(points, pad, scope, connsScale) { it.conns.toDouble() }

                        // Connection count as a dashed step line
                        val connsPath = Path()
                        connsPath.moveTo(connsSeries.first().x, connsSeries.first().y)
                        var lastY = connsSeries.first().y
                        // Each step runs flat at the previous height and then moves vertically, so
                        // going from (0,10) to (5,20) adds (5,10) and then (5,20).
                        for (offset in connsSeries.drop(1)) {
                            connsPath.lineTo(offset.x, lastY)
                            connsPath.lineTo(offset.x, offset.y)
                            lastY = offset.y
                        }
                        val accent = colors.accent
                        // The dashed connection line is drawn first, so the fill and traffic lines
                        // paint over it.
                        drawPath(
                            connsPath,
                            colors.fg3.copy(alpha = 0.35f),
                            style = Stroke(
                                width = 1.dp.toPx(),
                                cap = StrokeCap.Round,
                                pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f), 0f),
                            ),
                        )

                        // Gradient-filled area below the first series, closed at the baseline
                        val areaPath = Path()
                        // Starting and ending on the baseline closes the outline under the
                        // download curve, so the fill never cuts across the chart.
                        areaPath.moveTo(downloadSeries.first().x, size.height - pad)
                        for (offset in downloadSeries) {
                            areaPath.lineTo(offset.x, offset.y)
                        }
                        areaPath.lineTo(downloadSeries.last().x, size.height - pad)
                        areaPath.close()
                        drawPath(
                            areaPath,
                            Brush.verticalGradient(listOf(accent.copy(alpha = 0.35f), Color.Transparent)),
                        )

                        val downloadPath = Path()
                        downloadPath.moveTo(downloadSeries.first().x, downloadSeries.first().y)
                        for (offset in downloadSeries.drop(1)) {
                            downloadPath.lineTo(offset.x, offset.y)
                        }
                        // The wide translucent glow is drawn before the thin solid stroke, so the
                        // solid line stays on top.
                        if (flag) {
                            drawPath(downloadPath, accent.copy(alpha = 0.25f), style = Stroke(width = 3.dp.toPx()))
                        }
                        drawPath(downloadPath, colors.accent, style = Stroke(width = 1.5.dp.toPx()))

                        val uploadPath = Path()
                        uploadPath.moveTo(uploadSeries.first().x, uploadSeries.first().y)
                        for (offset in uploadSeries.drop(1)) {
                            uploadPath.lineTo(offset.x, offset.y)
                        }
                        drawPath(uploadPath, colors.cyan.copy(alpha = 0.7f), style = Stroke(width = 1.2.dp.toPx()))
                    }
                }
                return Unit
            }
            1 -> {
                val title = data as String
                val snackbarData = owner as SnackbarData
                val receiver = input as SemanticsPropertyReceiver
                // With flag set, accessibility services announce the snackbar politely, without
                // interrupting current speech.
                if (flag) {
                    receiver.liveRegion = LiveRegionMode.Polite
                }
                // Exposes a dismiss action that closes the snackbar and returns true to report
                // that it was handled.
                receiver.dismiss {
                    snackbarData.dismiss()
                    true
                }
                receiver.paneTitle = title
                return Unit
            }
            else -> {
                val packageName = data as String
                val model = owner as RoutingViewModel
                val current = input as Set<String>
                // Set plus and minus return new sets, so the input is left as it is. For example,
                // {a} with flag true and package b gives {a, b}, and with flag false gives {a}.
                val updated = if (flag) current + packageName else current - packageName
                // With excludeSelf on, selfPackageName is removed after the toggle, so switching
                // it on still leaves it out.
                return if (model.excludeSelf) updated - model.selfPackageName else updated
            }
        }
    }
}
