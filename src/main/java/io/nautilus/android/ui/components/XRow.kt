package io.nautilus.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.theme.LocalNautilusColors

/** A stroke icon from [XIcons] at [size], tinted [color]. */
@Composable
fun XIcon(icon: ImageVector, color: Color, size: Dp, modifier: Modifier = Modifier) {
    Icon(icon, contentDescription = null, modifier = modifier.size(size), tint = color)
}

/** A tappable row of a card stack: icon, label with its [meta] line under it, and a chevron. */
@Composable
fun XRow(icon: ImageVector, label: String, meta: String, onClick: () -> Unit) {
    val c = LocalNautilusColors.current
    Row(
        Modifier.fillMaxWidth().tappable(onClick = onClick).padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        XIcon(icon, color = c.accent, size = 18.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(label, color = c.fg0, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
            Text(meta, color = c.fg3, fontSize = 11.sp)
        }
        XIcon(XIcons.chevronRight, color = c.fg3, size = 16.dp)
    }
}

/** A small rounded capsule: an icon before a [label], in muted colours. */
@Composable
fun XCapsule(label: String, icon: ImageVector) {
    val c = LocalNautilusColors.current
    val shape = RoundedCornerShape(percent = 50)
    Row(
        Modifier.background(c.bg3, shape).border(1.dp, c.line2, shape).padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        XIcon(icon, color = c.fg3, size = 12.dp)
        Spacer(Modifier.width(5.dp))
        Text(label, color = c.fg2, fontSize = 11.sp, style = TabularNums)
    }
}

/** How strongly a [BushidoDivider] marks its break. */
enum class DividerStyle { Soft }

/** A full-width hairline between the rows of a card. */
@Composable
fun BushidoDivider(style: DividerStyle) {
    val c = LocalNautilusColors.current
    val color = when (style) {
        DividerStyle.Soft -> c.line1
    }
    Spacer(Modifier.fillMaxWidth().height(1.dp).background(color))
}
