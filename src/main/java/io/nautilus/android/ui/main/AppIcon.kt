package io.nautilus.android.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import io.nautilus.android.ui.components.XIcon
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.theme.LocalNautilusColors

/** An app's icon at [size]; without one (not loaded yet, or none) a plain tile with the Android mark. */
@Composable
fun AppIcon(info: AppInfo?, size: Dp) {
    val c = LocalNautilusColors.current
    val icon = info?.icon
    if (icon != null) {
        Image(icon, contentDescription = null, modifier = Modifier.size(size))
    } else {
        Box(
            Modifier.size(size).clip(RoundedCornerShape(size / 4)).background(c.bg2),
            contentAlignment = Alignment.Center,
        ) {
            XIcon(XIcons.android, c.fg3, size / 2)
        }
    }
}
