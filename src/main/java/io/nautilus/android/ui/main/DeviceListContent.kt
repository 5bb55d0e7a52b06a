package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.client.panel.api.DeviceInfo
import io.nautilus.android.ui.components.FaultEmptyState
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.relativeTimeLabel
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.DevicesUiState
import org.xflash.android.R

/** The device's name, or the unknown-device text when the panel gave none. */
val DeviceInfo.displayName: String
    @Composable get() = name ?: stringResource(R.string.account_unknown_device)

/**
 * The account screen's device list: loading text, the fault with its retry ([onReload]), the
 * no-devices text, or one row a device. [onKick] only hands the device on; the caller asks first.
 */
@Composable
fun DeviceListContent(
    devices: DevicesUiState,
    onReload: () -> Unit,
    onKick: (DeviceInfo) -> Unit,
) {
    val c = LocalNautilusColors.current
    when (devices) {
        DevicesUiState.Loading -> Text(
            stringResource(R.string.common_loading),
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 24.dp),
            color = c.fg3,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
        // While a retry runs, the retry action shows it and cannot be tapped again.
        is DevicesUiState.Error -> FaultEmptyState(devices.fault, onReload, enabled = !devices.retrying)
        is DevicesUiState.Loaded -> {
            if (devices.devices.isEmpty()) {
                Text(
                    stringResource(R.string.account_no_devices),
                    Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 24.dp),
                    color = c.fg3,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )
            }
            devices.devices.forEachIndexed { index, device ->
                if (index > 0) Box(Modifier.fillMaxWidth().height(1.dp).background(c.line1))
                DeviceRow(device, onKick)
            }
        }
    }
}

/** One device: platform tile, name with the current-device badge, the meta line, and remove. */
@Composable
private fun DeviceRow(device: DeviceInfo, onKick: (DeviceInfo) -> Unit) {
    val c = LocalNautilusColors.current
    // Seconds from the panel; no last-seen time keeps its slot as a dash.
    val lastSeen = device.lastSeenAt?.let { relativeTimeLabel(it * 1000L) } ?: "\u2014"
    // Parts the panel left out are dropped, e.g. "Android 14 · 5 min ago · v0.4.15 · 10.0.0.2".
    val meta = listOfNotNull(device.os, lastSeen, device.appVersion?.let { "v$it" }, device.lastIp)
        .joinToString(" \u00b7 ")
    val icon = when (device.platform) {
        "android" -> XIcons.phoneAndroid
        "ios" -> XIcons.phoneApple
        "desktop" -> XIcons.desktop
        else -> XIcons.mobile
    }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(c.bg2)
                .border(1.dp, c.line1, RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, device.platform, Modifier.size(15.dp), tint = if (device.isCurrent) c.accent else c.fg1)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    device.displayName,
                    Modifier.weight(1f, fill = false),
                    color = c.fg0,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                if (device.isCurrent) {
                    Spacer(Modifier.width(6.dp))
                    Text(
                        stringResource(R.string.account_current_device),
                        Modifier.clip(RoundedCornerShape(50)).background(c.accentSoft)
                            .padding(horizontal = 7.dp, vertical = 2.dp),
                        color = c.accent,
                        fontSize = 9.5.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            Text(
                meta,
                Modifier.padding(top = 3.dp),
                color = c.fg3,
                fontSize = 10.sp,
                fontFamily = NautilusFonts.mono,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // The device in use cannot remove itself.
        if (!device.isCurrent) {
            Spacer(Modifier.width(8.dp))
            Row(
                Modifier.wrapContentWidth().height(28.dp).clip(RoundedCornerShape(50)).background(c.bg3)
                    .border(1.dp, c.line2, RoundedCornerShape(50))
                    .tappable { onKick(device) }
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.account_delete), color = c.red, fontSize = 11.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}
