/*
 * Draws the "Auto" choice at the top of the node list as one radio-style card; tapping anywhere on
 * its row calls model.selectAuto(). The caller supplies isAutoSel, which drives every
 * selected-versus-unselected color, the card's accent argument and the check mark, so the card
 * holds no selection state of its own. Below the title it shows either the best node's display
 * name and delay, or a fallback line chosen from the ready state. The only state created here is
 * the remembered interaction source that feeds the ripple.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.client.panel.nodes.NodeRateCacheKt.nodeNameWithoutRateSuffix
import io.nautilus.android.ui.components.CardTone
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.forLatency
import io.nautilus.android.ui.components.latencyClass
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.NodeItem
import io.nautilus.android.viewmodel.NodesUiState
import io.nautilus.android.viewmodel.NodesViewModel
import org.xflash.android.R

// "Auto" entry of the node list: a selectable row with the best tested node summary.
@Composable
internal fun LazyItemScope.AutoNodeCard(
    isAutoSel: Boolean,
    colors: NautilusColors,
    model: NodesViewModel,
    bestNode: NodeItem?,
    ready: NodesUiState.Ready?,
) {
    // The accent color is passed to XCard only while Auto is selected; otherwise it gets null.
    XCard(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 14.dp),
        if (isAutoSel) colors.accent else null,
        tone = CardTone.Inset,
    ) {
        // Remembered so the same interaction source survives recomposition; selectable uses it to
        // drive the ripple for presses on this row.
        val autoTa = remember { MutableInteractionSource() }
        // The whole row, not just the radio circle, is the click target, and Role.RadioButton plus
        // selected = isAutoSel let accessibility services report it as a selected or unselected
        // option.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .selectable(
                    selected = isAutoSel,
                    interactionSource = autoTa,
                    indication = ripple(),
                    role = Role.RadioButton,
                    onClick = { model.selectAuto() },
                )
                .padding(16.dp, 15.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The bolt tile reads as filled accent with accentInk tint when selected, and as bg2
            // with fg2 tint when not.
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (isAutoSel) colors.accent else colors.bg2),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    XIcons.bolt,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = if (isAutoSel) colors.accentInk else colors.fg2,
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.nodes_auto_url_test),
                    color = colors.fg0,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // With a best node, the second line is name, separator and delay; without one, it
                // is a single status text.
                if (bestNode != null) {
                    // delayMs can be null, so the delay text and its color below both branch on
                    // it.
                    val d = bestNode.delayMs
                    // The raw node name goes through nodeNameWithoutRateSuffix before it is placed
                    // into the summary string.
                    val nodeName = nodeNameWithoutRateSuffix(bestNode.name)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // weight(1f, fill = false) lets the name take only the width it needs but
                        // shrink and ellipsize when long, so the dot and delay always stay
                        // visible; alignByBaseline lines up the 10.5sp and 11.5sp texts.
                        Text(
                            text = stringResource(R.string.nodes_best_summary, nodeName),
                            modifier = Modifier.weight(1f, fill = false).alignByBaseline(),
                            color = colors.fg3,
                            fontSize = 10.5.sp,
                            fontFamily = NautilusFonts.mono,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        Text(
                            "·",
                            modifier = Modifier.alignByBaseline(),
                            color = colors.fg4,
                            fontSize = 10.5.sp,
                            fontFamily = NautilusFonts.mono,
                        )
                        // For d = 120 this shows "120ms", colored by forLatency applied to
                        // latencyClass(120); for a null delay it shows "—ms" in plain fg3.
                        Text(
                            text = "${d ?: "—"}ms",
                            modifier = Modifier.alignByBaseline(),
                            color = if (d != null) forLatency(colors, latencyClass(d)) else colors.fg3,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = NautilusFonts.mono,
                            maxLines = 1,
                        )
                    }
                } else {
                    // Without a best node, the text reads nodes_empty_none only when a ready state
                    // exists and reports anyTested; a null ready or anyTested false gives
                    // nodes_not_tested.
                    Text(
                        text = if (ready != null && ready.anyTested) {
                            stringResource(R.string.nodes_empty_none)
                        } else {
                            stringResource(R.string.nodes_not_tested)
                        },
                        color = colors.fg3,
                        fontSize = 10.5.sp,
                        fontFamily = NautilusFonts.mono,
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            // Circle radio
            Box(
                modifier = Modifier
                    .size(18.dp)
                    .clip(CircleShape)
                    .background(if (isAutoSel) colors.accentFill else Color.Transparent)
                    .border(
                        1.dp,
                        if (isAutoSel) colors.accentFill else colors.line3,
                        CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The check mark is drawn only when selected; unselected, the circle is just a
                // line3 outline on a transparent background.
                if (isAutoSel) {
                    Icon(
                        XIcons.check,
                        contentDescription = null,
                        modifier = Modifier.size(11.dp),
                        tint = colors.onAccentFill,
                    )
                }
            }
        }
    }
}
