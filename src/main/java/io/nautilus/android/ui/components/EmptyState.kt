package io.nautilus.android.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.ui.theme.LocalNautilusColors
import org.xflash.android.R

/** A centred placeholder for an empty list: icon, title, an optional message and an optional action below. */
@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    modifier: Modifier = Modifier,
    message: String? = null,
    content: (@Composable () -> Unit)? = null,
) {
    val c = LocalNautilusColors.current
    Column(
        modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(28.dp), tint = c.fg3)
        Spacer(Modifier.height(10.dp))
        Text(title, color = c.fg1, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
        if (message != null) {
            Spacer(Modifier.height(4.dp))
            Text(message, color = c.fg3, fontSize = 12.sp, lineHeight = 17.sp, textAlign = TextAlign.Center)
        }
        if (content != null) {
            Spacer(Modifier.height(12.dp))
            content()
        }
    }
}

/**
 * An [EmptyState] for a failure: the fault's title and message, and its action as a tappable row that
 * calls [onRetry]; while [enabled] is false (a retry in flight) the row spins and reads "retrying".
 */
@Composable
fun FaultEmptyState(fault: AppFault, onRetry: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    val c = LocalNautilusColors.current
    val presentation = fault.presentation()
    EmptyState(XIcons.alert, presentation.title.string(), modifier, presentation.message.string()) {
        val retrying = !enabled
        Row(
            Modifier.padding(4.dp).tappable(enabled = !retrying, onClick = onRetry),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (retrying) {
                val spin by rememberInfiniteTransition(label = "retrySpin").animateFloat(
                    0f, 360f, infiniteRepeatable(tween(750, easing = LinearEasing), RepeatMode.Restart), label = "a",
                )
                Icon(XIcons.refresh, contentDescription = null, modifier = Modifier.size(13.dp).rotate(spin), tint = c.accent)
            }
            Text(
                stringResource(if (retrying) R.string.common_retrying else presentation.action.labelRes),
                color = c.accent,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
