package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.components.XIcon
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.fmtRate
import io.nautilus.android.ui.components.forLatency
import io.nautilus.android.ui.components.latencyClass
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.CurrentNodeUi
import org.xflash.android.R

/**
 * The hero card's body: the orb, the connection line under it and the node row. A tap on the orb
 * connects while offline and cancels otherwise (the connect in progress, or the session); a tap on
 * the node row calls [onTap]. [picked] is [currentNode], or the last node known while the core is down.
 */
@Composable
fun ColumnScope.HeroCardContent(
    state: AndroidUiState,
    currentNode: CurrentNodeUi?,
    picked: CurrentNodeUi?,
    sinceS: Long,
    c: NautilusColors,
    onTap: () -> Unit,
    onCancel: () -> Unit,
    onConnect: () -> Unit,
) {
    val onOrbClick = { if (!state.connected && !state.connecting) onConnect() else onCancel() }
    HomeScreenKtExternalSyntheticLambda4(state, currentNode, onOrbClick, sinceS, c, onTap, picked)(this)
}

/**
 * The hero card's node row: region, name and rate of [node] (the live node [live], or the last one
 * known), its latency while connected, and a chevron; a tap calls [onClick].
 */
@Composable
fun HeroNodeRow(
    onClick: () -> Unit,
    colors: NautilusColors,
    node: CurrentNodeUi?,
    live: CurrentNodeUi?,
    state: AndroidUiState,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .tappable(onClick = onClick)
            .padding(4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(9.dp))
                .background(colors.bg2),
            contentAlignment = Alignment.Center,
        ) {
            val region = node?.regionCode
            if (region != null) {
                Text(region, color = colors.fg1, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, fontFamily = NautilusFonts.mono)
            } else {
                XIcon(XIcons.globe, colors.fg2, 15.dp)
            }
        }
        Column(Modifier.weight(1f)) {
            Text(
                text = node?.displayName ?: stringResource(R.string.home_node_none),
                color = if (node != null) colors.fg0 else colors.fg2,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A remembered node says so; a live one says when the group picks it on its own.
            val caption = when {
                node != null && live == null -> stringResource(R.string.home_node_last_used)
                node != null && node.auto -> stringResource(R.string.nodes_auto_url_test)
                else -> null
            }
            if (caption != null) Text(caption, color = colors.fg3, fontSize = 10.5.sp)
        }
        node?.multiplier?.let {
            Text(fmtRate(it), color = colors.fg2, fontSize = 11.sp, fontFamily = NautilusFonts.mono)
        }
        val delay = live?.delayMs
        if (state.connected && delay != null) {
            Text(
                "$delay ms",
                color = forLatency(colors, latencyClass(delay)),
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = NautilusFonts.mono,
            )
        }
        XIcon(XIcons.chevronRight, colors.fg3, 14.dp)
    }
}
