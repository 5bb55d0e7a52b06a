/*
 * Lays out a centred column with an orb that reflects the connection flags, a status line below
 * it, and an inset card that holds the node row. The status line takes one of three forms from
 * state. When connected, it formats uptimeSeconds as hours, minutes and seconds.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.components.CardTone
import io.nautilus.android.ui.components.Pill
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.viewmodel.CurrentNodeUi
import org.xflash.android.R

class HomeScreenKtExternalSyntheticLambda4(
    val state: AndroidUiState,
    val currentNode: CurrentNodeUi?,
    val onOrbClick: () -> Unit,
    val uptimeSeconds: Long,
    val colors: NautilusColors,
    val onPrimaryAction: () -> Unit,
    val primaryNode: CurrentNodeUi?,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // The delay is null when there is no current node.
            MobileOrb(
                state.connected,
                state.connecting,
                state.disconnecting,
                currentNode?.delayMs,
                onOrbClick,
                Modifier,
            )
            Spacer(Modifier.height(8.dp))
            // connecting is tested before connected, so if both flags are set the connecting pill
            // is shown.
            if (state.connecting) {
                Pill(
                    text = stringResource(R.string.home_status_connecting),
                    active = true,
                    fontSize = 11.sp,
                )
            } else if (state.connected) {
                // For example, 3725 s gives 1 h, 2 min and 5 s, shown as 01:02:05. Hours do not
                // wrap at 24, so 90000 s shows 25:00:00.
                val hours = uptimeSeconds / 3600L
                val minutes = uptimeSeconds % 3600L / 60L
                val seconds = uptimeSeconds % 60L
                Pill(
                    text = stringResource(
                        R.string.home_connected_uptime,
                        String.format("%02d:%02d:%02d", hours, minutes, seconds),
                    ),
                    active = true,
                    fontSize = 11.sp,
                )
            } else {
                // Any other state, including disconnecting, shows the tap hint instead of a pill.
                Text(
                    stringResource(R.string.home_tap_to_connect),
                    color = colors.fg3,
                    fontSize = 11.sp,
                )
            }
            Spacer(Modifier.height(14.dp))
            XCard(
                Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(10.dp),
                tone = CardTone.Inset,
            ) {
                // Receives both primaryNode and currentNode, and either of them may be null.
                HeroNodeRow(
                    onPrimaryAction,
                    colors,
                    primaryNode,
                    currentNode,
                    state,
                )
            }
        }
    }
}
