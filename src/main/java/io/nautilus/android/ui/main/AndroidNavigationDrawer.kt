package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.client.update.AppUpdate
import io.nautilus.android.ui.components.BrandMarkIcon
import io.nautilus.android.ui.components.ModeOptions
import io.nautilus.android.ui.components.SectionLabel
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.XRow
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import org.xflash.android.R

/**
 * The shell's side drawer: the route mode, switched at once with [onRouteModeChange], and the update on
 * offer, if any, which [onOpenUpdate] opens in the update sheet.
 */
@Composable
fun AndroidNavigationDrawer(
    availableUpdate: AppUpdate?,
    routeMode: String,
    onRouteModeChange: (String) -> Unit,
    onOpenUpdate: () -> Unit,
) {
    val c = LocalNautilusColors.current
    Column(
        Modifier.fillMaxHeight().widthIn(max = 300.dp).fillMaxWidth(0.8f).background(c.bg2)
            .padding(top = 28.dp, bottom = 16.dp),
    ) {
        Row(Modifier.padding(horizontal = 22.dp), verticalAlignment = Alignment.CenterVertically) {
            BrandMarkIcon(Modifier.size(28.dp))
            Spacer(Modifier.width(10.dp))
            Text(stringResource(R.string.app_name), color = c.fg0, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(22.dp))
        SectionLabel(stringResource(R.string.home_route_mode))
        for (option in ModeOptions) {
            val selected = option.value == routeMode
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp).clip(RoundedCornerShape(12.dp))
                    .background(if (selected) c.accentSoft else c.bg2)
                    .tappable { onRouteModeChange(option.value) }
                    .padding(horizontal = 10.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(
                    Modifier.size(10.dp).clip(CircleShape).border(1.5.dp, if (selected) c.accent else c.line3, CircleShape)
                        .background(if (selected) c.accent else c.bg2),
                )
                Spacer(Modifier.width(12.dp))
                Text(stringResource(option.labelRes), color = if (selected) c.accent else c.fg1, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
            }
        }
        if (availableUpdate != null) {
            Spacer(Modifier.height(18.dp))
            XRow(
                icon = XIcons.arrowDown,
                label = stringResource(R.string.update_available),
                meta = availableUpdate.versionName,
                onClick = onOpenUpdate,
            )
        }
    }
}
