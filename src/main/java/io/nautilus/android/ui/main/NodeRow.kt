package io.nautilus.android.ui.main

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.client.panel.nodes.NodeRateCacheKt.nodeNameWithoutRateSuffix
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.fmtRate
import io.nautilus.android.ui.components.forLatency
import io.nautilus.android.ui.components.latencyClass
import io.nautilus.android.ui.components.segmentedCardRow
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.NodeItem
import io.nautilus.android.viewmodel.NodesViewModel
import org.xflash.android.R

/**
 * One node of the list, a part of one card of stacked rows ([isFirst] / [isLast] round its ends): a
 * radio marking the node in use, the name with its protocol, tags and rate, its latency (a spinner
 * while tested, "failed" once a test got no answer), and the test button, whose bolt turns by
 * [pingRotation]. A tap on the row calls [onClick], on the bolt [onTest].
 */
@Composable
fun NodeRow(
    item: NodeItem,
    isFirst: Boolean,
    isLast: Boolean,
    pingRotation: Float,
    onClick: () -> Unit,
    onTest: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = LocalNautilusColors.current
    Row(
        modifier = segmentedCardRow(modifier.fillMaxWidth(), isFirst, isLast)
            .selectable(selected = item.isCurrent, role = Role.RadioButton, onClick = onClick)
            .padding(start = 16.dp, top = 11.dp, end = 6.dp, bottom = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The same circle radio as the auto card's.
        Box(
            modifier = Modifier
                .size(18.dp)
                .clip(CircleShape)
                .background(if (item.isCurrent) c.accentFill else Color.Transparent)
                .border(1.dp, if (item.isCurrent) c.accentFill else c.line3, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (item.isCurrent) {
                Icon(XIcons.check, contentDescription = null, modifier = Modifier.size(11.dp), tint = c.onAccentFill)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                text = nodeNameWithoutRateSuffix(item.name),
                color = c.fg0,
                fontSize = 13.sp,
                fontWeight = if (item.isCurrent) FontWeight.SemiBold else FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                modifier = Modifier.padding(top = 3.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                NodeProtocolRail(item.tag)
                item.tags.forEach { TagChip(it) }
                item.multiplier?.let {
                    Text(fmtRate(it), color = c.fg2, fontSize = 10.5.sp, fontFamily = NautilusFonts.mono)
                }
            }
        }
        val delay = item.delayMs
        when {
            item.testing -> PingSpinner(c.accent, 12.dp)
            delay != null -> Text(
                "${delay}ms",
                color = forLatency(c, latencyClass(delay)),
                fontSize = 11.5.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = NautilusFonts.mono,
            )
            // Tested and no delay: the node did not answer.
            item.tested -> Text(stringResource(R.string.nodes_delay_failed), color = c.red, fontSize = 11.sp)
            else -> Text("—", color = c.fg4, fontSize = 11.5.sp, fontFamily = NautilusFonts.mono)
        }
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .tappable(onClick = onTest),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                XIcons.bolt,
                contentDescription = stringResource(R.string.nodes_test_node),
                modifier = Modifier.size(13.dp).rotate(pingRotation),
                tint = if (item.testing) c.accent else c.fg3,
            )
        }
    }
}

/** A node's protocol (its config type, e.g. SS) after a short accent rail. */
@Composable
fun NodeProtocolRail(protocol: String) {
    val c = LocalNautilusColors.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier
                .size(width = 2.dp, height = 10.dp)
                .clip(RoundedCornerShape(1.dp))
                .background(c.accent),
        )
        Spacer(Modifier.width(4.dp))
        Text(protocol, color = c.fg3, fontSize = 9.5.sp, fontFamily = NautilusFonts.mono, letterSpacing = 0.5.sp)
    }
}

/** A tag (a group of the core's the node belongs to) as a small label on its row. */
@Composable
fun TagChip(text: String, modifier: Modifier = Modifier) {
    val c = LocalNautilusColors.current
    Text(
        text,
        modifier = modifier
            .clip(RoundedCornerShape(5.dp))
            .background(c.bg2)
            .padding(horizontal = 5.dp, vertical = 1.dp),
        color = c.fg2,
        fontSize = 9.5.sp,
        maxLines = 1,
    )
}

/** A small spinning arc in [color], [size] across, shown while a node's latency is tested. */
@Composable
fun PingSpinner(color: Color, size: Dp) {
    val angle by rememberInfiniteTransition(label = "pingSpinner").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(800, easing = LinearEasing)),
        label = "pingSpin",
    )
    Canvas(Modifier.size(size).rotate(angle)) {
        drawArc(color, 0f, 270f, useCenter = false, style = Stroke(1.5.dp.toPx(), cap = StrokeCap.Round))
    }
}

/** The no-match card's action: clears the search field and the list's query. */
@Composable
fun ClearQueryButton(colors: NautilusColors, model: NodesViewModel, query: MutableState<String>) {
    Text(
        stringResource(R.string.nodes_clear_search),
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .tappable(onClick = ClearSearchAction(model, query, 0))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = colors.accent,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
