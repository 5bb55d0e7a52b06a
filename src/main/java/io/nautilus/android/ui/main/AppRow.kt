package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.data.AppEntry
import io.nautilus.android.ui.components.ASwitch
import io.nautilus.android.ui.components.segmentedCardRow
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts

/**
 * One app of the per-app routing list, a part of a segmented card ([isFirst] / [isLast] round its
 * ends): its icon (loaded through [loadIcon]), label and package, and a switch that says whether it
 * bypasses the VPN; tapping the row calls [onToggle] with the new state.
 */
@Composable
fun AppRow(
    app: AppEntry,
    isFirst: Boolean,
    isLast: Boolean,
    included: Boolean,
    onToggle: (Boolean) -> Unit,
    loadIcon: suspend (String) -> ImageBitmap?,
    modifier: Modifier = Modifier,
) {
    val c = LocalNautilusColors.current
    val icon by produceState<ImageBitmap?>(null, app.pkg) { value = loadIcon(app.pkg) }
    Row(
        segmentedCardRow(modifier.fillMaxWidth(), isFirst, isLast)
            .toggleable(value = included, role = Role.Switch, onValueChange = onToggle)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(AppInfo(app.label, icon), 34.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(app.label, color = c.fg0, fontSize = 13.5.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(app.pkg, color = c.fg3, fontSize = 10.5.sp, fontFamily = NautilusFonts.mono, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(12.dp))
        ASwitch(included, onToggle, interactive = false)
    }
}
