/*
 * Builds a set of line-drawn icons as Compose ImageVectors. Each property of XIcons is created by
 * its lazy block on first read and reused after that. Every block calls strokeIcon, which sets up
 * a 24 by 24 dp vector over a 24-unit viewport and runs the block as the content of one path with
 * no fill, stroked with the shared strokeBrush using round caps and joins. The drawing uses
 * PathBuilder commands plus three extensions defined here. circle and roundRect each start their
 * own sub-path, and circle relies on arcSegment, which turns a circular arc into cubic curves of
 * at most 90 degrees each. Coordinates grow downward, so angle 90 points down.
 */
package io.nautilus.android.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * Icônes à trait (coordonnées 0–24), chacune construite paresseusement au
 * premier accès.
 */
object XIcons {
    /**
     * The envelope body spans x 3 to 21 and y 5 to 19, and the open V from (3,7) down to (12,13)
     * draws the flap.
     */
    val mail: ImageVector by lazy { strokeIcon("mail", 1.8f) { roundRect(3f, 5f, 18f, 14f, 2f); moveTo(3f, 7f); lineTo(12f, 13f); lineTo(21f, 7f) } }

    /**
     * The 0.01-long segment at y 16.3 shows as a round dot about one stroke width (1.8) across,
     * because of the round caps.
     */
    val alert: ImageVector by lazy { strokeIcon("alert", 1.8f) { circle(12f, 12f, 10f); moveTo(12f, 7.5f); lineTo(12f, 12.5f); moveTo(12f, 16.3f); lineTo(12.01f, 16.3f) } }

    /**
     * The ten vertices alternate outer tips and inner corners, and close() joins the last back to
     * (12,2).
     */
    val star: ImageVector by lazy { strokeIcon("star", 1.8f) { moveTo(12f, 2f); lineTo(15.09f, 8.26f); lineTo(22f, 9.27f); lineTo(17f, 14.14f); lineTo(18.18f, 21.02f); lineTo(12f, 17.77f); lineTo(5.82f, 21.02f); lineTo(7f, 14.14f); lineTo(2f, 9.27f); lineTo(8.91f, 8.26f); close() } }

    /**
     * The left column holds two 8 by 8 tiles, and the right column stacks a 5-high tile (y 3 to 8)
     * over an 11-high one (y 10 to 21).
     */
    val dashboard: ImageVector by lazy { strokeIcon("dashboard", 1.8f) { roundRect(3f, 3f, 8f, 8f, 1.5f); roundRect(13f, 3f, 8f, 5f, 1.5f); roundRect(3f, 13f, 8f, 8f, 1.5f); roundRect(13f, 10f, 8f, 11f, 1.5f) } }

    /**
     * A quadratic's midpoint is a quarter of each end plus half the control point, so the meridian
     * with control x 18.6 bulges only to x 15.3, and its mirror bulges to 8.7.
     */
    val globe: ImageVector by lazy { strokeIcon("globe", 1.7f) { circle(12f, 12f, 9f); moveTo(3f, 12f); lineTo(21f, 12f); moveTo(12f, 3f); quadTo(18.6f, 12f, 12f, 21f); moveTo(12f, 3f); quadTo(5.4f, 12f, 12f, 21f) } }

    /**
     * The crown outline is closed, and the base line at y 21 is a separate open sub-path.
     */
    val crown: ImageVector by lazy { strokeIcon("crown", 1.7f) { moveTo(3f, 7f); lineTo(7.5f, 11f); lineTo(12f, 4f); lineTo(16.5f, 11f); lineTo(21f, 7f); lineTo(19f, 18f); lineTo(5f, 18f); close(); moveTo(5f, 21f); lineTo(19f, 21f) } }

    val settings: ImageVector by lazy {
        strokeIcon("settings", 1.7f) {
            circle(12f, 12f, 3f)
            // Roue dentée : 16 sommets alternant rayon extérieur et intérieur.
            for (index in 0 until 16) {
                // Each step adds 22.5 degrees, so the 16 vertices cover exactly one turn.
                val angle = index * 22.5f
                // Even indices sit on the outer radius and odd ones on the inner radius, which
                // gives eight points. Index 0 lands at (21.4, 12), and index 4 (90 degrees) lands
                // at (12, 21.4).
                val radius = if (index % 2 == 0) 9.4f else 7.6f
                val radians = Math.toRadians(angle.toDouble())
                val x = (cos(radians) * radius + 12.0).toFloat()
                val y = (sin(radians) * radius + 12.0).toFloat()
                // The first vertex needs a moveTo so the outline does not connect to the centre
                // circle drawn just before.
                if (index == 0) {
                    moveTo(x, y)
                } else {
                    lineTo(x, y)
                }
            }
            // Joins vertex 15 back to vertex 0 so the outline ends with a round join instead of
            // two caps.
            close()
        }
    }

    /**
     * The arc is centred at (12,21) with radius 8. It runs from 180 degrees at (4,21) through 270
     * degrees at (12,13) to (20,21), giving open shoulders under the head circle.
     */
    val user: ImageVector by lazy { strokeIcon("user", 1.7f) { circle(12f, 8f, 4f); arcSegment(12f, 21f, 8f, 180f, 180f, true) } }

    /**
     * The six-vertex bolt is closed and uses the thickest stroke of the set after check.
     */
    val bolt: ImageVector by lazy { strokeIcon("bolt", 2.0f) { moveTo(13f, 2f); lineTo(4f, 14f); lineTo(12f, 14f); lineTo(11f, 22f); lineTo(20f, 10f); lineTo(12f, 10f); close() } }

    /**
     * Three lines start at x 8, leaving room for the radius-1.5 bullet circles at x 4.
     */
    val rules: ImageVector by lazy { strokeIcon("rules", 1.8f) { moveTo(8f, 6f); lineTo(21f, 6f); moveTo(8f, 12f); lineTo(21f, 12f); moveTo(8f, 18f); lineTo(21f, 18f); circle(4f, 6f, 1.5f); circle(4f, 12f, 1.5f); circle(4f, 18f, 1.5f) } }

    val chevronDown: ImageVector by lazy { strokeIcon("chevronDown", 2.0f) { moveTo(6f, 9f); lineTo(12f, 15f); lineTo(18f, 9f) } }

    val chevronRight: ImageVector by lazy { strokeIcon("chevronRight", 2.0f) { moveTo(9f, 6f); lineTo(15f, 12f); lineTo(9f, 18f) } }

    /**
     * The shaft is drawn first, then the head as one polyline whose apex (5,12) meets the shaft's
     * end.
     */
    val arrowLeft: ImageVector by lazy { strokeIcon("arrowLeft", 1.8f) { moveTo(19f, 12f); lineTo(5f, 12f); moveTo(12f, 19f); lineTo(5f, 12f); lineTo(12f, 5f) } }

    val check: ImageVector by lazy { strokeIcon("check", 2.5f) { moveTo(20f, 6f); lineTo(9f, 17f); lineTo(4f, 12f) } }

    /**
     * The handle starts about 8.06 units from the lens centre, just past the ring's outer edge
     * (radius 7 plus half the 2.0 stroke).
     */
    val search: ImageVector by lazy { strokeIcon("search", 2.0f) { circle(11f, 11f, 7f); moveTo(21f, 21f); lineTo(16.7f, 16.7f) } }

    val x: ImageVector by lazy { strokeIcon("x", 1.8f) { moveTo(6f, 6f); lineTo(18f, 18f); moveTo(18f, 6f); lineTo(6f, 18f) } }

    val arrowUp: ImageVector by lazy { strokeIcon("arrowUp", 2.0f) { moveTo(12f, 19f); lineTo(12f, 5f); moveTo(5f, 12f); lineTo(12f, 5f); lineTo(19f, 12f) } }

    val arrowDown: ImageVector by lazy { strokeIcon("arrowDown", 2.0f) { moveTo(12f, 5f); lineTo(12f, 19f); moveTo(19f, 12f); lineTo(12f, 19f); lineTo(5f, 12f) } }

    val plus: ImageVector by lazy { strokeIcon("plus", 1.8f) { moveTo(12f, 5f); lineTo(12f, 19f); moveTo(5f, 12f); lineTo(19f, 12f) } }

    /**
     * The relative quads round each box corner by 1 unit. The box starts at (18,14) and ends at
     * (10,7), leaving the top-right open for the arrow.
     */
    val external: ImageVector by lazy { strokeIcon("external", 1.8f) { moveTo(14f, 4f); horizontalLineTo(20f); verticalLineTo(10f); moveTo(20f, 4f); lineTo(10f, 14f); moveTo(18f, 14f); verticalLineTo(19f); quadToRelative(0f, 1f, -1f, 1f); horizontalLineTo(6f); quadToRelative(-1f, 0f, -1f, -1f); verticalLineTo(8f); quadToRelative(0f, -1f, 1f, -1f); horizontalLineTo(10f) } }

    /**
     * Each 132-degree arc is split into two 66-degree curves. The first runs from (3,12) over the
     * top to about (18.0,5.3), then a line reaches the arrowhead at (21,8). The second runs from
     * (21,12) under the bottom to about (6.0,18.7), then a line reaches the head at (3,16).
     */
    val refresh: ImageVector by lazy { strokeIcon("refresh", 1.8f) { arcSegment(12f, 12f, 9f, 180f, 132f, true); lineTo(21f, 8f); moveTo(21f, 3f); lineTo(21f, 8f); lineTo(16f, 8f); arcSegment(12f, 12f, 9f, 0f, 132f, true); lineTo(3f, 16f); moveTo(3f, 21f); lineTo(3f, 16f); lineTo(8f, 16f) } }

    val logout: ImageVector by lazy { strokeIcon("logout", 1.8f) { moveTo(15f, 17f); lineTo(20f, 12f); lineTo(15f, 7f); moveTo(20f, 12f); lineTo(9f, 12f); moveTo(9f, 21f); lineTo(5f, 21f); quadTo(3f, 21f, 3f, 19f); lineTo(3f, 5f); quadTo(3f, 3f, 5f, 3f); lineTo(9f, 3f) } }

    /**
     * The 280-degree sweep becomes four 70-degree curves. It runs from about (18.9,6.2) clockwise
     * on screen to about (7.5,4.2), leaving a gap at the top where the stem drops from (12,2).
     */
    val power: ImageVector by lazy { strokeIcon("power", 1.8f) { arcSegment(12f, 12f, 9f, -40f, 280f, true); moveTo(12f, 2f); lineTo(12f, 12f) } }

    /**
     * Each bar is its own closed 3.5-wide rectangle.
     */
    val pause: ImageVector by lazy { strokeIcon("pause", 1.8f) { moveTo(6f, 4f); horizontalLineTo(9.5f); verticalLineTo(20f); horizontalLineTo(6f); close(); moveTo(14.5f, 4f); horizontalLineTo(18f); verticalLineTo(20f); horizontalLineTo(14.5f); close() } }

    val play: ImageVector by lazy { strokeIcon("play", 1.8f) { moveTo(6f, 4f); lineTo(20f, 12f); lineTo(6f, 20f); close() } }

    /**
     * The two cubics round the pencil's top end. The lines then run to the tip at (3,20), and
     * close() returns to (16.5,3.5).
     */
    val pencil: ImageVector by lazy { strokeIcon("pencil", 1.8f) { moveTo(12f, 20f); lineTo(21f, 20f); moveTo(16.5f, 3.5f); curveTo(17.2f, 2.8f, 18.3f, 2.8f, 19f, 3.5f); curveTo(19.7f, 4.2f, 19.7f, 5.3f, 19f, 6f); lineTo(7f, 19f); lineTo(3f, 20f); lineTo(4f, 16f); close() } }

    /**
     * The quadratics bend both lower sides into the point at (12,22).
     */
    val shield: ImageVector by lazy { strokeIcon("shield", 1.8f) { moveTo(12f, 22f); quadTo(20f, 18f, 20f, 12f); lineTo(20f, 5f); lineTo(12f, 2f); lineTo(4f, 5f); lineTo(4f, 12f); quadTo(4f, 18f, 12f, 22f); close() } }

    val logs: ImageVector by lazy { strokeIcon("logs", 1.8f) { moveTo(6f, 5f); horizontalLineTo(21f); moveTo(6f, 12f); horizontalLineTo(21f); moveTo(6f, 19f); horizontalLineTo(21f); moveTo(3f, 5f); lineTo(4f, 6f); lineTo(6f, 4f); moveTo(3f, 12f); lineTo(4f, 13f); lineTo(6f, 11f); moveTo(3f, 19f); lineTo(4f, 20f); lineTo(6f, 18f) } }

    /**
     * Only the top diamond is closed. The two lower layers are open chevrons.
     */
    val layers: ImageVector by lazy { strokeIcon("layers", 1.7f) { moveTo(12f, 2f); lineTo(22f, 7f); lineTo(12f, 12f); lineTo(2f, 7f); close(); moveTo(2f, 12f); lineTo(12f, 17f); lineTo(22f, 12f); moveTo(2f, 17f); lineTo(12f, 22f); lineTo(22f, 17f) } }

    /**
     * The top arc's midpoint is at y 4.25 (a quarter of 8.5, twice). The zero-length segment at
     * (12,19.5) shows as a dot.
     */
    val wifi: ImageVector by lazy { strokeIcon("wifi", 1.8f) { moveTo(2f, 8.5f); quadTo(12f, 0f, 22f, 8.5f); moveTo(5f, 12f); quadTo(12f, 6f, 19f, 12f); moveTo(8.5f, 15.5f); quadTo(12f, 12.5f, 15.5f, 15.5f); moveTo(12f, 19.5f); lineTo(12.01f, 19.5f) } }

    val mobile: ImageVector by lazy { strokeIcon("mobile", 1.8f) { roundRect(6f, 2f, 12f, 20f, 2.5f); moveTo(11f, 18f); lineTo(13f, 18f) } }

    /**
     * This differs from phoneAndroid only in corner radius (2.6 versus 2) and in putting its short
     * bar near the top at y 4.4 instead of near the bottom.
     */
    val phoneApple: ImageVector by lazy { strokeIcon("phone-apple", 1.8f) { roundRect(7f, 2.5f, 10f, 19f, 2.6f); moveTo(10f, 4.4f); lineTo(14f, 4.4f) } }

    val phoneAndroid: ImageVector by lazy { strokeIcon("phone-android", 1.8f) { roundRect(7f, 2.5f, 10f, 19f, 2f); moveTo(11f, 18.5f); lineTo(13f, 18.5f) } }

    /**
     * The 12-unit chord equals the diameter of the radius-6 arc, so the arc is a half circle. With
     * the sweep flag set, it domes upward to y 3 before the sides drop to y 18.
     */
    val android: ImageVector by lazy { strokeIcon("android", 1.8f) { moveTo(6f, 9f); arcToRelative(6f, 6f, 0f, false, true, 12f, 0f); verticalLineTo(18f); horizontalLineTo(6f); close() } }

    /**
     * The two cubic halves meet at (12,7.5) with a small dip at (12,20). The stem is a separate
     * quadratic rising to (15,3).
     */
    val apple: ImageVector by lazy { strokeIcon("apple", 1.8f) { moveTo(12f, 7.5f); curveTo(9.5f, 5.5f, 4.5f, 6.5f, 5f, 12f); curveTo(5.4f, 17f, 8f, 21f, 10f, 20.5f); lineTo(12f, 20f); lineTo(14f, 20.5f); curveTo(16f, 21f, 18.6f, 17f, 19f, 12f); curveTo(19.5f, 6.5f, 14.5f, 5.5f, 12f, 7.5f); close(); moveTo(12f, 7.5f); quadTo(12f, 4f, 15f, 3f) } }

    val desktop: ImageVector by lazy { strokeIcon("desktop", 1.8f) { roundRect(3f, 4f, 18f, 12f, 1.5f); moveTo(8f, 21f); lineTo(16f, 21f); moveTo(12f, 16f); lineTo(12f, 21f) } }

    val laptop: ImageVector by lazy { strokeIcon("laptop", 1.8f) { roundRect(3f, 5f, 18f, 11f, 1.5f); moveTo(2f, 19.5f); lineTo(22f, 19.5f) } }

    /**
     * The zero-length segment at (16,13) draws the clasp dot, and the open line above the body
     * draws the flap.
     */
    val wallet: ImageVector by lazy { strokeIcon("wallet", 1.8f) { roundRect(3f, 6f, 18f, 14f, 2f); moveTo(16f, 13f); lineTo(16.01f, 13f); moveTo(5f, 6f); lineTo(15f, 3f); lineTo(17f, 6f) } }

    /**
     * The two wheels are radius-1.4 circles. The path then draws the handle and the basket, ending
     * open at (6,8).
     */
    val cart: ImageVector by lazy { strokeIcon("cart", 1.8f) { circle(9f, 20f, 1.4f); circle(18f, 20f, 1.4f); moveTo(3f, 4f); lineTo(5f, 4f); lineTo(7.7f, 16.6f); quadTo(8f, 17.8f, 9.2f, 17.8f); lineTo(18f, 17.8f); quadTo(19.2f, 17.8f, 19.5f, 16.6f); lineTo(21f, 8f); lineTo(6f, 8f) } }

    /**
     * The bottom edge zigzags between y 22 and y 20 before close() returns up the left side. The
     * third text line is shorter than the other two.
     */
    val receipt: ImageVector by lazy { strokeIcon("receipt", 1.8f) { moveTo(6f, 2f); lineTo(18f, 2f); lineTo(18f, 22f); lineTo(15f, 20f); lineTo(12f, 22f); lineTo(9f, 20f); lineTo(6f, 22f); close(); moveTo(9f, 7f); lineTo(15f, 7f); moveTo(9f, 11f); lineTo(15f, 11f); moveTo(9f, 15f); lineTo(13f, 15f) } }

    /**
     * The three bars rise from y 16 by 6, 11 and 4 units.
     */
    val chart: ImageVector by lazy { strokeIcon("chart", 1.8f) { moveTo(4f, 20f); horizontalLineTo(20f); moveTo(7f, 16f); verticalLineTo(10f); moveTo(12f, 16f); verticalLineTo(5f); moveTo(17f, 16f); verticalLineTo(12f) } }

    val book: ImageVector by lazy { strokeIcon("book", 1.8f) { moveTo(4f, 4.5f); quadTo(4f, 2f, 6.5f, 2f); lineTo(20f, 2f); lineTo(20f, 20f); lineTo(6.5f, 20f); quadTo(4f, 20f, 4f, 22.5f); close(); moveTo(4f, 19.5f); quadTo(4f, 17f, 6.5f, 17f); lineTo(20f, 17f) } }

    /**
     * Each side notch is two quadratics that dip 2 units inward between y 10 and y 14. The line at
     * x 14 marks the tear-off stub.
     */
    val ticket: ImageVector by lazy { strokeIcon("ticket", 1.8f) { moveTo(3f, 7f); quadTo(3f, 5f, 5f, 5f); lineTo(19f, 5f); quadTo(21f, 5f, 21f, 7f); lineTo(21f, 10f); quadTo(19f, 10f, 19f, 12f); quadTo(19f, 14f, 21f, 14f); lineTo(21f, 17f); quadTo(21f, 19f, 19f, 19f); lineTo(5f, 19f); quadTo(3f, 19f, 3f, 17f); lineTo(3f, 14f); quadTo(5f, 14f, 5f, 12f); quadTo(5f, 10f, 3f, 10f); close(); moveTo(14f, 5f); lineTo(14f, 19f) } }

    /**
     * Each bow loop starts and closes at the knot (12,7), above the lid band (y 11 to 14) and the
     * box (y 14 to 22).
     */
    val gift: ImageVector by lazy { strokeIcon("gift", 1.8f) { moveTo(3f, 11f); lineTo(21f, 11f); lineTo(21f, 14f); lineTo(3f, 14f); close(); moveTo(5f, 14f); lineTo(5f, 22f); lineTo(19f, 22f); lineTo(19f, 14f); moveTo(12f, 7f); lineTo(12f, 22f); moveTo(12f, 7f); quadTo(10f, 3f, 7f, 3f); quadTo(5f, 3f, 5f, 5f); quadTo(5f, 7f, 7f, 7f); close(); moveTo(12f, 7f); quadTo(14f, 3f, 17f, 3f); quadTo(19f, 3f, 19f, 5f); quadTo(19f, 7f, 17f, 7f); close() } }

    val eye: ImageVector by lazy { strokeIcon("eye", 1.8f) { moveTo(2f, 12f); quadTo(7f, 5f, 12f, 5f); quadTo(17f, 5f, 22f, 12f); quadTo(17f, 19f, 12f, 19f); quadTo(7f, 19f, 2f, 12f); close(); circle(12f, 12f, 3f) } }

    /**
     * This draws the same almond as eye, with a diagonal slash in place of the pupil.
     */
    val eyeOff: ImageVector by lazy { strokeIcon("eyeOff", 1.8f) { moveTo(2f, 12f); quadTo(7f, 5f, 12f, 5f); quadTo(17f, 5f, 22f, 12f); quadTo(17f, 19f, 12f, 19f); quadTo(7f, 19f, 2f, 12f); close(); moveTo(3f, 3f); lineTo(21f, 21f) } }

    /**
     * The large-arc flag takes the long way round between the two points, and the bar then runs
     * back to (12,12).
     */
    val google: ImageVector by lazy { strokeIcon("google", 1.8f) { moveTo(19f, 6.5f); arcTo(9f, 9f, 0f, true, false, 21f, 12f); lineTo(12f, 12f) } }

    val terminal: ImageVector by lazy { strokeIcon("terminal", 1.8f) { roundRect(2.5f, 4f, 19f, 16f, 2.5f); moveTo(6.5f, 9f); lineTo(9.5f, 12f); lineTo(6.5f, 15f); moveTo(12.5f, 15f); lineTo(17f, 15f) } }

    /**
     * The front sheet is a full rounded square, while the back sheet is drawn only where it shows,
     * with 1.8-unit corners.
     */
    val copy: ImageVector by lazy { strokeIcon("copy", 1.8f) { roundRect(9f, 9f, 12f, 12f, 2f); moveTo(5.5f, 15f); lineTo(4.8f, 15f); quadTo(3f, 15f, 3f, 13.2f); lineTo(3f, 4.8f); quadTo(3f, 3f, 4.8f, 3f); lineTo(13.2f, 3f); quadTo(15f, 3f, 15f, 4.8f); lineTo(15f, 5.5f) } }

    /**
     * The can narrows from x 6 to 18 at the top to x 7 to 17 at the bottom. The handle's relative
     * quads round its corners by 1 unit.
     */
    val trash: ImageVector by lazy { strokeIcon("trash", 1.8f) { moveTo(3f, 6f); horizontalLineTo(21f); moveTo(8f, 6f); verticalLineTo(4f); quadToRelative(0f, -1f, 1f, -1f); horizontalLineTo(15f); quadToRelative(1f, 0f, 1f, 1f); verticalLineTo(6f); moveTo(6f, 6f); lineTo(7f, 21f); horizontalLineTo(17f); lineTo(18f, 6f) } }

    /** Plain placeholder strokes for the icons the screens name and the set lacked. */
    val back: ImageVector by lazy { strokeIcon("back", 2.0f) { moveTo(15f, 6f); lineTo(9f, 12f); lineTo(15f, 18f) } }

    /**
     * The dot sits above the line here, the reverse of alert.
     */
    val info: ImageVector by lazy { strokeIcon("info", 1.8f) { circle(12f, 12f, 10f); moveTo(12f, 11f); lineTo(12f, 16.5f); moveTo(12f, 7.7f); lineTo(12.01f, 7.7f) } }

    /**
     * The hands run from 12 o'clock down to the centre, then out toward about 4 o'clock.
     */
    val clock: ImageVector by lazy { strokeIcon("clock", 1.8f) { circle(12f, 12f, 9f); moveTo(12f, 7f); lineTo(12f, 12f); lineTo(15.5f, 14f) } }

    val calendar: ImageVector by lazy { strokeIcon("calendar", 1.8f) { roundRect(3f, 5f, 18f, 16f, 2f); moveTo(3f, 10f); lineTo(21f, 10f); moveTo(8f, 3f); lineTo(8f, 7f); moveTo(16f, 3f); lineTo(16f, 7f) } }

    /**
     * This is a single open polyline, so both ends get round caps.
     */
    val activity: ImageVector by lazy { strokeIcon("activity", 1.8f) { moveTo(2f, 12f); lineTo(6f, 12f); lineTo(9f, 4f); lineTo(15f, 20f); lineTo(18f, 12f); lineTo(22f, 12f) } }
}

/**
 * Every icon shares this one brush, so all icons stroke in black.
 */
val strokeBrush = SolidColor(Color.Black)

// Full circle as a closed sub-path.
fun PathBuilder.circle(cx: Float, cy: Float, r: Float) {
    // A 360-degree sweep becomes four 90-degree curves starting at (cx + r, cy). The forced moveTo
    // keeps each circle a separate sub-path.
    arcSegment(cx, cy, r, 0f, 360f, true)
    // The end already meets the start, and closing makes that seam a round join instead of two
    // caps.
    close()
}

// Rounded rectangle with quadratic corners of radius r.
fun PathBuilder.roundRect(x: Float, y: Float, w: Float, h: Float, r: Float) {
    // The path starts just after the top-left corner and goes clockwise on screen. For mail's
    // (3,5,18,14,2) it runs (5,5) to (19,5), then rounds to (21,7), and so on. r is expected to be
    // at most half of w and h, or the straight runs reverse.
    moveTo(x + r, y)
    lineTo(x + w - r, y)
    // Each corner's control point is the sharp corner itself, so the curve stays tangent to both
    // edges it joins.
    quadTo(x + w, y, x + w, y + r)
    lineTo(x + w, y + h - r)
    quadTo(x + w, y + h, x + w - r, y + h)
    lineTo(x + r, y + h)
    quadTo(x, y + h, x, y + h - r)
    lineTo(x, y + r)
    quadTo(x, y, x + r, y)
    close()
}

// 24x24 icon made of a single stroked path (round caps and joins) built by content.
fun strokeIcon(name: String, strokeWidth: Float, content: PathBuilder.() -> Unit): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        // fill type NonZero, no fill, cap Round (1), join Round (1), miter 4
        .path(
            stroke = strokeBrush,
            strokeLineWidth = strokeWidth,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            pathBuilder = content,
        )
        .build()

/**
 * Approximate a circular arc from {@code startAngle} to {@code startAngle + sweep}
 * (degrees) as a sequence of curve-to segments appended to {@code path}, using the
 * standard 4/3·tan(Δθ/4) cubic-Bézier arc approximation. When {@code forceMoveTo}
 * is true the first point is a moveTo, so callers can either continue an existing
 * sub-path or start a fresh one.
 */
fun PathBuilder.arcSegment(cx: Float, cy: Float, r: Float, startAngle: Float, sweep: Float, forceMoveTo: Boolean) {
    // The curve count is ceil(|sweep| / 90), with a minimum of one. For example, 360 gives 4, 280
    // gives 4 and 132 gives 2. A zero sweep still yields one degenerate curve.
    val segments = maxOf(1, ceil(abs(sweep) / 90f).toInt())
    // The step keeps the sign of sweep, so a negative sweep walks the angles backward.
    val step = sweep / segments
    var a = Math.toRadians(startAngle.toDouble())
    for (i in 0 until segments) {
        // Each end angle is computed from startAngle instead of by repeated addition, so the final
        // point is startAngle + sweep without accumulated drift.
        val a2 = Math.toRadians(((i + 1) * step + startAngle).toDouble())
        // This is the control handle length per unit radius. For a 90-degree piece, tan(22.5°) ≈
        // 0.4142 gives h ≈ 0.5523, so for r = 9 the handles are about 4.97 long. A negative step
        // flips the handles.
        val h = 4.0 / 3.0 * tan((a2 - a) / 4.0)
        val x1 = (cx + r * cos(a)).toFloat()
        val y1 = (cy + r * sin(a)).toFloat()
        val x2 = (cx + r * cos(a2)).toFloat()
        val y2 = (cy + r * sin(a2)).toFloat()
        // Only the first curve can move. When forceMoveTo is false, the arc starts from the
        // builder's current point.
        if (i == 0 && forceMoveTo) {
            moveTo(x1, y1)
        }
        // The first control point moves from the start along the tangent (−sin a, cos a). The
        // second moves back from the end along the tangent at a2.
        curveTo(
            (x1 - h * r * sin(a)).toFloat(),
            (y1 + h * r * cos(a)).toFloat(),
            (x2 + h * r * sin(a2)).toFloat(),
            (y2 - h * r * cos(a2)).toFloat(),
            x2,
            y2,
        )
        // The next curve starts where this one ended.
        a = a2
    }
}
