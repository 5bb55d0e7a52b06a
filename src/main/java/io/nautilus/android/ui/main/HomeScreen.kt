/*
 * Builds the home screen in Compose. HomeScreen reads the UI state handed in as a MutableState and
 * collects flows from HomeViewModel and DevMode. It ticks a clock once a second and derives the
 * session age, the peak download and the route-mode labels, then passes them down to the hero
 * card, the traffic chart and a 2x2 stat grid. HeroCard chooses which node to show and hands
 * everything to HeroCardContent. MobileOrb draws the animated, tappable orb; MobileChart scales
 * the traffic history onto a canvas; StatCard, MetricColumn and PushPill are small display cells.
 * The connect, cancel and tap callbacks pass down unchanged, and every colour comes from
 * LocalNautilusColors.
 */
package io.nautilus.android.ui.main

import android.graphics.BlurMaskFilter
import android.graphics.Paint
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.ui.components.BrandMarkIcon
import io.nautilus.android.ui.components.Pill
import io.nautilus.android.ui.components.TabularNums
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.fmtBytes
import io.nautilus.android.ui.components.fmtSpeed
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.CurrentNodeUi
import io.nautilus.android.viewmodel.HomeViewModel
import io.nautilus.android.viewmodel.RealtimeStatusViewModel
import io.nautilus.android.viewmodel.TrafficPoint
import kotlinx.coroutines.delay
import org.xflash.android.R

// Home: brand header, hero card, traffic card and the session stats grid.

@Composable
fun HomeScreen(
    state: MutableState<AndroidUiState>,
    onConnect: () -> Unit,
    onCancel: () -> Unit,
    onTap: () -> Unit,
    onBrandTap: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = LocalNautilusColors.current
    // Reading state.value here makes this composable recompose whenever a new AndroidUiState is
    // assigned to the holder.
    val s = state.value
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so these
    // values stop updating in the background and resume with the latest emission.
    val homeVm: HomeViewModel = hiltViewModel()
    val currentNodeUi by homeVm.currentNode.collectAsStateWithLifecycle()
    val lastKnownUi by homeVm.lastKnownNode.collectAsStateWithLifecycle()
    val statsUi by homeVm.stats.collectAsStateWithLifecycle()
    // This one flag controls two things: whether the brand tile accepts taps, and whether the push
    // pill and its view model appear at all.
    val devUnlocked by DevMode.unlocked.collectAsStateWithLifecycle()

    // Ticks every second so the time since the session start stays live.
    val now = remember { mutableStateOf(System.currentTimeMillis()) }
    // LaunchedEffect(Unit) starts the loop once when the screen enters composition. The loop has
    // no exit of its own; it ends only when leaving composition cancels the coroutine at delay.
    LaunchedEffect(Unit) {
        while (true) {
            now.value = System.currentTimeMillis()
            delay(1000)
        }
    }
    // Integer division truncates. With now = 10_500 and sessionStartMs = 4_000, the result is
    // 6_500 / 1000 = 6 seconds. A start time later than now gives a negative value, which is
    // clamped to 0.
    val sinceS = ((now.value - statsUi.sessionStartMs) / 1000).let { if (it < 0) 0L else it }

    // Only the download series counts toward the peak. Upload values are ignored, and an empty
    // history gives 0.0.
    val peakMbps = statsUi.history.maxOfOrNull { it.dl } ?: 0.0

    // The whole page scrolls as one column, so the cards below can grow taller than the screen.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Brand header: brand tile + app name, push pill at the far right.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Brand tile; it only reacts to taps while dev mode is still locked.
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(RoundedCornerShape(9.dp))
                            .background(c.brandMarkFill)
                            .border(1.dp, c.line2, RoundedCornerShape(9.dp))
                            .tappable(onClick = onBrandTap, enabled = !devUnlocked),
                        contentAlignment = Alignment.Center,
                    ) {
                        BrandMarkIcon(modifier = Modifier.size(24.dp))
                    }
                    // weight(1f) takes all the width left after the tile, which pushes the
                    // optional pill against the end padding.
                    Column(Modifier.weight(1f)) {
                        Text(
                            text = stringResource(R.string.app_name),
                            color = c.fg0,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    if (devUnlocked) {
                        // The realtime view model is requested only inside this branch, so it is
                        // looked up and collected only while dev mode is unlocked.
                        val realtime: RealtimeStatusViewModel = hiltViewModel()
                        PushPill(connected = realtime.pushConnected.collectAsStateWithLifecycle().value)
                    }
                }

                // Body: top/bottom 8, 16 between the cards. Cards carry their
                // own horizontal margins (16) inside the column.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // HeroCard gets both the live and the last known node and picks between them
                    // itself.
                    HeroCard(
                        state = s,
                        currentNode = currentNodeUi,
                        lastKnownNode = lastKnownUi,
                        sinceS = sinceS,
                        onTap = onTap,
                        onCancel = onCancel,
                        onConnect = onConnect,
                    )

                    // Traffic card.
                    XCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        contentPadding = PaddingValues(start = 14.dp, top = 12.dp, end = 14.dp, bottom = 12.dp),
                    ) {
                        // The empty-chart hint depends on the connection. While disconnected, a
                        // short history leaves the card blank with no hint.
                        MobileChart(
                            history = statsUi.history,
                            dark = c.dark,
                            showEmptyHint = s.connected,
                        )
                    }

                    // Session stats: a 2x2 grid of caption/value/sub boxes.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                    ) {
                        // Top alignment on both rows: a box's height follows its
                        // own content, never its sibling's.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // All four cells keep the same sizes because each gets weight(1f)
                            // inside an 8dp-spaced row. When not connected, the byte counters are
                            // replaced by a dash whatever their values.
                            StatCard(
                                caption = stringResource(R.string.home_stat_session_download),
                                value = if (s.connected) fmtBytes(statsUi.sessDl) else "—",
                                sub = stringResource(R.string.home_stat_since_connect),
                                valueColor = c.accent,
                                modifier = Modifier.weight(1f))
                            StatCard(
                                caption = stringResource(R.string.home_stat_session_upload),
                                value = if (s.connected) fmtBytes(statsUi.sessUl) else "—",
                                sub = stringResource(R.string.home_stat_since_connect),
                                valueColor = c.fg0,
                                modifier = Modifier.weight(1f))
                        }
                        // This 8dp gap matches the 8dp horizontal spacing inside each row, so the
                        // grid gutters are equal both ways.
                        Spacer(Modifier.height(8.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Shows the download-only peak worked out above, formatted as a speed
                            // rather than a byte count.
                            StatCard(
                                caption = stringResource(R.string.home_stat_peak),
                                value = if (s.connected) fmtSpeed(peakMbps) else "—",
                                sub = stringResource(R.string.home_stat_peak_sub),
                                valueColor = c.fg0,
                                modifier = Modifier.weight(1f))
                            // Only the exact strings "rule" and "global" get their own labels. Any
                            // other mode value, including an unexpected one, falls through to the
                            // direct labels.
                            val routeMode = when (s.mode) {
                                "rule" -> RouteModeStatResources(R.string.home_stat_route_value_rule, R.string.home_stat_route_rule)
                                "global" -> RouteModeStatResources(R.string.home_stat_route_value_global, R.string.home_stat_route_global)
                                else -> RouteModeStatResources(R.string.home_stat_route_value_direct, R.string.home_stat_route_direct)
                            }
                            // The value and the explainer line both come from the same resource
                            // pair chosen above, so they always describe the same mode.
                            StatCard(
                                caption = stringResource(R.string.home_route_mode),
                                value = stringResource(routeMode.value),
                                sub = stringResource(routeMode.description),
                                valueColor = c.fg0,
                                modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
}

/** One stat box on the 2x2 grid: caption / value / sub (the explainer line). */
@Composable
fun StatCard(caption: String, value: String, sub: String, valueColor: Color, modifier: Modifier) {
    val c = LocalNautilusColors.current
    XCard(
        modifier = modifier,
        contentPadding = PaddingValues(start = 12.dp, top = 7.dp, end = 12.dp, bottom = 7.dp),
    ) {
        // Only the middle line gets the tabular, untrimmed-padding style. The caption and sub
        // lines use default text metrics.
        Column {
            Text(caption, color = c.fg3, fontSize = 11.sp)
            // The explicit fontSize overrides any size carried by StatValueTextStyle.
            Text(value, color = valueColor, fontSize = 15.sp, style = StatValueTextStyle)
            Text(sub, color = c.fg3, fontSize = 11.sp)
        }
    }
}

/** Stat value face: tabular figures, no font padding, line height trimmed
 * at both ends and centred. */
val StatValueTextStyle = TabularNums.merge(
    TextStyle(
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both),
    ),
)

/** A metric cell — 6dp colour dot + caption, then the value. `big` draws the
 * value larger, bolder and brighter. */
@Composable
fun MetricColumn(
    dot: Color,
    caption: String,
    value: String,
    modifier: Modifier,
    big: Boolean = false,
) {
    val c = LocalNautilusColors.current
    // The caption row sits above the value, so the dot lines up with the caption text, not with
    // the value.
    Column(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(6.dp)
                    .clip(RoundedCornerShape(1.5.dp))
                    .background(dot),
            )
            Spacer(Modifier.width(6.dp))
            Text(caption, color = c.fg3, fontSize = 11.sp)
        }
        // With softWrap off and a single line, a value too long for the cell is cut at the edge
        // instead of wrapping.
        Text(
            text = value,
            color = if (big) c.fg0 else c.fg1,
            fontSize = if (big) 18.sp else 15.sp,
            fontWeight = if (big) FontWeight.SemiBold else FontWeight.Medium,
            softWrap = false,
            maxLines = 1,
            style = TabularNums,
        )
    }
}

/** Traffic chart — download filled curve over a faint upload curve, both on
 * one shared scale. The last point glows + carries a dot. With fewer than
 * two points nothing is drawn; `showEmptyHint` then shows a centred hint. */
@Composable
fun MobileChart(history: List<TrafficPoint>, dark: Boolean, modifier: Modifier = Modifier, showEmptyHint: Boolean) {
    val c = LocalNautilusColors.current
    // The chart always has a fixed 60dp height. The hint Text is centred in this box on top of the
    // canvas.
    Box(modifier = modifier.fillMaxWidth().height(60.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            // Returning early with fewer than two points also keeps the later division by
            // history.size - 1 away from zero.
            if (history.size < 2) return@Canvas
            // padY is used as the inset on all four sides: it pads the x range as well as the top
            // and the baseline.
            val padY = 4f
            // One max across both series so the curves are comparable.
            var maxV = 0.0
            // maxV starts at 0.0, so negative samples can never pull the scale below zero.
            for (p in history) maxV = maxOf(maxV, p.dl, p.ul)
            // The top is given 15% headroom. With a largest value of 10, m = 11.5, so that point
            // sits at 10 / 11.5 ≈ 87% of the drawable height. When every value is under 0.001, m =
            // 1 avoids dividing by zero and the lines lie on the baseline.
            val m = if (maxV < 0.001) 1.0 else maxV * 1.15
            // Points are spread evenly across the width, and the y axis is flipped. For a
            // 200px-wide, 60px-tall canvas with 3 points, x is 4, 100 and 196. A value of 5 with m
            // = 11.5 lands at y = 56 − 0.435 × 52 ≈ 33.4.
            fun series(pick: (TrafficPoint) -> Double): ArrayList<Offset> {
                val pts = ArrayList<Offset>(history.size)
                for ((i, p) in history.withIndex()) {
                    val x = padY + (i.toFloat() / (history.size - 1)) * (size.width - 2f * padY)
                    val y = size.height - padY - ((pick(p) / m).toFloat() * (size.height - 2f * padY))
                    pts.add(Offset(x, y))
                }
                return pts
            }
            // Open polyline through the points, used for the stroked curve only.
            fun strokePath(pts: List<Offset>) = Path().apply {
                moveTo(pts.first().x, pts.first().y)
                for (i in 1 until pts.size) lineTo(pts[i].x, pts[i].y)
            }
            // The path is closed down to the baseline and back, so the gradient fills only the
            // region under the curve.
            fun areaPath(pts: List<Offset>): Path {
                val baseY = size.height - padY
                return Path().apply {
                    moveTo(pts.first().x, pts.first().y)
                    for (i in 1 until pts.size) lineTo(pts[i].x, pts[i].y)
                    lineTo(pts.last().x, baseY); lineTo(pts.first().x, baseY); close()
                }
            }
            // Series computed once and reused for both area and line.
            val ulPts = series(TrafficPoint::ul)
            val dlPts = series(TrafficPoint::dl)
            // upload: very faint area + line, behind
            drawPath(areaPath(ulPts),
                brush = Brush.verticalGradient(listOf(c.accent.copy(alpha = 0.07f), Color.Transparent)))
            // The upload line is dashed, 5px on and 4px off, and drawn in a neutral colour so it
            // reads as secondary.
            drawPath(strokePath(ulPts), color = c.fg3,
                style = Stroke(width = 1.2f, cap = StrokeCap.Round, join = StrokeJoin.Round, pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 4f))))
            // download: fading area + brighter line on top
            drawPath(areaPath(dlPts),
                brush = Brush.verticalGradient(listOf(c.accent.copy(alpha = 0.26f), c.accent.copy(alpha = 0.02f))))
            // The download area and line are drawn after the upload ones, so they paint over them
            // where the curves overlap.
            drawPath(strokePath(dlPts), color = c.accent,
                style = Stroke(width = 1.8f, cap = StrokeCap.Round, join = StrokeJoin.Round))
            // glow + dot on the newest point
            val last = Offset(size.width - padY, dlPts.last().y)
            // The dot's x, size.width − padY, equals the x that series gives the last index, so it
            // sits exactly on the final download point. The glow is drawn first so the solid dot
            // lands on top of it.
            drawCircle(c.accent.copy(alpha = 0.3f), radius = 6.dp.toPx(), center = last)
            drawCircle(c.accent, radius = 2.8.dp.toPx(), center = last)
        }
        // The hint is a composable Text laid over the canvas rather than drawn inside it. It shows
        // only when the canvas skipped drawing and the session is connected.
        if (history.size < 2 && showEmptyHint) {
            Text(stringResource(R.string.home_chart_empty_hint), color = c.fg3, fontSize = 11.sp)
        }
    }
}

/** The hero orb — 148dp. A breathing halo, the orb body, a hairline ring and
 * an arc that spins while connecting/disconnecting and closes to a full
 * circle once connected. Tapping gives haptic feedback and calls [onTap]. */
@Composable
fun MobileOrb(
    connected: Boolean,
    connecting: Boolean,
    disconnecting: Boolean,
    latencyMs: Int?,
    onTap: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = LocalNautilusColors.current
    // Connecting and disconnecting share the same fast, spinning visuals.
    val busy = connecting || disconnecting
    val haptic = LocalHapticFeedback.current
    // One infinite transition drives both the pulse and the spin, so they run on the same frame
    // clock.
    val transition = rememberInfiniteTransition("orbPulse")
    // glow rises from 0 to 1 and falls back each cycle. Each leg lasts 600ms while busy and 1300ms
    // otherwise, so the pulse quickens during work.
    val glow by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(if (busy) 600 else 1300, easing = FastOutSlowInEasing),
            RepeatMode.Reverse,
        ),
        label = "glow",
    )
    // spin turns a full 360° every 900ms at constant speed and restarts from 0. It is only used
    // while busy.
    val spin by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing)),
        label = "orbSpin",
    )
    // Entering busy snaps the arc straight to 90° so it can spin at once. Leaving busy eases it
    // over 600ms to a full 360° circle when connected, or to 64.8° otherwise.
    val sweep by animateFloatAsState(
        targetValue = if (busy) 90f else if (connected) 360f else 64.8f,
        animationSpec = if (busy) snap() else tween(600, easing = CubicBezierEasing(0.3f, 0.7f, 0.4f, 1f)),
        label = "orbSweep",
    )
    // These colours all cross-fade over the same 600ms whenever connected flips, so the orb
    // changes tone as one piece.
    val glowColor by animateColorAsState(if (connected) c.accentGlow else c.accentSoft, tween(600), label = "orbGlowToken")
    val inner1 by animateColorAsState(if (connected) c.orbInner1 else c.orbIdle1, tween(600), label = "orbInner1")
    val inner2 by animateColorAsState(if (connected) c.orbInner2 else c.orbIdle2, tween(600), label = "orbInner2")
    // The ring colour follows only the theme, not the connection, and is not animated. It is also
    // the tick colour while disconnected.
    val ringColor = if (c.dark) c.line2 else c.line3
    val tickColor by animateColorAsState(
        if (connected) c.accent.copy(alpha = 0.5f) else ringColor,
        tween(600),
        label = "orbTickColor",
    )
    val labelColor by animateColorAsState(if (connected) c.onOrbWarm else c.fg3, tween(600), label = "orbLabelColor")

    // Order matters. disconnecting is checked first, so it wins even while connected is still
    // true, and connecting wins over connected.
    val status = when {
        disconnecting -> "DISCONNECTING"
        connecting -> "CONNECTING"
        connected -> "PROTECTED"
        else -> "OFFLINE"
    }
    val hint = when {
        disconnecting -> "TAP TO DISCONNECT"
        connecting -> "TAP TO CANCEL"
        connected -> "TAP TO DISCONNECT"
        else -> "TAP TO CONNECT"
    }

    // The Android Paint and the one-element array are remembered, so they survive both
    // recomposition and every draw pass. Writing to the array inside the draw lambda does not
    // trigger recomposition.
    val haloPaint = remember { Paint(Paint.ANTI_ALIAS_FLAG) }
    // Last blur radius applied to haloPaint; -1 = none yet.
    val blurCache = remember { floatArrayOf(-1f) }
    // This style is the same as StatValueTextStyle without the tabular figures. It is rebuilt on
    // each recomposition.
    val labelStyle = TextStyle(
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.Both),
    )
    val hintAlpha = 0.87058824f

    // The latency appears in the spoken description only when connected and a latency is known. A
    // disconnecting state is announced first, just as it is on the visual label.
    val a11y = when {
        disconnecting -> stringResource(R.string.home_a11y_disconnecting)
        connected && latencyMs != null -> stringResource(R.string.home_a11y_connected_latency, latencyMs)
        connected -> stringResource(R.string.home_a11y_connected)
        connecting -> stringResource(R.string.home_a11y_connecting)
        else -> stringResource(R.string.home_a11y_disconnected)
    }

    // mergeDescendants lets the orb and its labels be read as one node using the a11y text. A tap
    // fires haptic feedback before calling onTap.
    Box(
        modifier = modifier
            .size(148.dp)
            .semantics(mergeDescendants = true) { contentDescription = a11y }
            .tappable(onClick = {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                onTap()
            }),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // The radius is half the smaller side. The body is inset 14dp so the blurred halo and
            // the outer arc have room. At 148dp and density 2 that gives 296px, radius 148px and
            // body radius 120px.
            val radius = size.minDimension / 2f
            val bodyRadius = radius - 14.dp.toPx()
            // Breathing halo, drawn natively so it can be blurred; the mask
            // filter is only rebuilt when the blur radius changes.
            val blur = (if (busy) 10.dp else 16.dp).toPx()
            // A new BlurMaskFilter is made only when the radius changes, for example when
            // switching between busy (10dp) and idle (16dp) or when the density changes. Otherwise
            // the existing filter is reused every frame.
            if (blurCache[0] != blur) {
                haloPaint.maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
                blurCache[0] = blur
            }
            // The halo's alpha swings between 40% and 100% of the token's own alpha as glow runs
            // from 0 to 1. At glow = 0.5 it is 70%.
            haloPaint.color = glowColor.copy(alpha = glowColor.alpha * (0.4f + 0.6f * glow)).toArgb()
            drawContext.canvas.nativeCanvas.drawCircle(center.x, center.y, bodyRadius, haloPaint)
            // The drawing order is halo, body, ring, arc, so each layer paints over the one
            // before.
            drawCircle(Brush.radialGradient(listOf(inner1, inner2), center, bodyRadius), bodyRadius, center)
            // The ring radius is pulled in by half a dp so the 1dp stroke stays inside the canvas
            // bounds.
            drawCircle(ringColor, radius - 0.5.dp.toPx(), center, style = Stroke(1.dp.toPx()))
            // The arc's box is inset by half the stroke width so the 2dp stroke is not clipped. At
            // 296px with a 4px stroke, the box is 292px square starting at (2, 2).
            val stroke = 2.dp.toPx()
            val inset = stroke / 2f
            // Compose measures angles clockwise from 3 o'clock, so −90° starts the arc at 12
            // o'clock. While busy the start rotates with spin; otherwise it stays fixed at the
            // top.
            drawArc(
                color = tickColor,
                startAngle = (if (busy) spin else 0f) - 90f,
                sweepAngle = sweep,
                useCenter = false,
                topLeft = Offset(inset, inset),
                size = Size(size.width - stroke, size.height - stroke),
                style = Stroke(stroke, cap = StrokeCap.Round),
            )
        }
        // Font scale pinned to 1 so the labels fit inside the fixed-size orb.
        val density = LocalDensity.current.density
        // Only the font scale is replaced. The pixel density is kept, so sp sizes here convert
        // like dp.
        CompositionLocalProvider(LocalDensity provides Density(density, 1f)) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    status,
                    color = labelColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = NautilusFonts.mono,
                    letterSpacing = 1.sp,
                    style = labelStyle,
                )
                // The latency line is shown only while connected with a known latency; otherwise
                // the column holds just the status and the hint.
                if (connected && latencyMs != null) {
                    Text(
                        "$latencyMs ms",
                        color = c.fg1.copy(alpha = hintAlpha),
                        fontSize = 11.sp,
                        fontFamily = NautilusFonts.mono,
                        style = labelStyle,
                    )
                }
                // The hint's alpha pulses with glow, between 60% and 100% of hintAlpha, so it
                // flashes faster while busy.
                Text(
                    hint,
                    color = labelColor.copy(alpha = hintAlpha * (0.6f + 0.4f * glow)),
                    fontSize = 8.sp,
                    fontFamily = NautilusFonts.mono,
                    letterSpacing = 0.8.sp,
                    style = labelStyle,
                )
            }
        }
    }
}

/** Push-channel status pill: green dot while the push connection is up. */
@Composable
fun PushPill(connected: Boolean) {
    // Besides the LED colour, the label text is brighter while connected and dimmer while the push
    // channel is down.
    val c = LocalNautilusColors.current
    Pill(
        text = "PUSH",
        active = connected,
        fontSize = 9.sp,
        minHeight = 22.dp,
        horizontalPadding = 8.dp,
        ledColor = c.green,
        idleLedColor = c.fg4,
        ledSize = 5.dp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = NautilusFonts.mono,
        letterSpacing = 0.8.sp,
        textColor = if (connected) c.fg1 else c.fg3,
    )
}

/** The hero card: one full-width card holding the node header and the orb.
 * The node shown is the live one, falling back to the last known one. */
@Composable
fun HeroCard(
    state: AndroidUiState,
    currentNode: CurrentNodeUi?,
    lastKnownNode: CurrentNodeUi?,
    sinceS: Long,
    onTap: () -> Unit,
    onCancel: () -> Unit,
    onConnect: () -> Unit,
) {
    val c = LocalNautilusColors.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        XCard(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(12.dp),
        ) {
            // The live node is preferred over the last known one. picked is null only when both
            // are null.
            val picked: CurrentNodeUi? = currentNode ?: lastKnownNode

            // currentNode is passed alongside picked, so the live value stays available next to
            // the fallback choice.
            HeroCardContent(
                state = state,
                currentNode = currentNode,
                picked = picked,
                sinceS = sinceS,
                c = c,
                onTap = onTap,
                onCancel = onCancel,
                onConnect = onConnect,
            )
        }
    }
}
