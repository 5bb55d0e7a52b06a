package io.nautilus.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.theme.LocalNautilusColors

/** The form's main button: an accent fill with [label], a spinner in its place while [loading]. */
@Composable
fun PrimaryButton(label: String, enabled: Boolean, loading: Boolean, onClick: () -> Unit) {
    val c = LocalNautilusColors.current
    val active = enabled && !loading
    val shape = RoundedCornerShape(12.dp)
    Box(
        Modifier.fillMaxWidth().height(46.dp).clip(shape).background(if (active) c.accentFill else c.bg3)
            .tappable(enabled = active, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (loading) {
            CircularProgressIndicator(Modifier.size(18.dp), color = c.accent, strokeWidth = 2.dp)
        } else {
            Text(label, color = if (active) c.onAccentFill else c.fg3, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * The small outlined button beside a field (the e-mail code's send): [label], or the [value] seconds
 * left of its cooldown, or an ellipsis while [loading]. Disabled, it shows a muted label on a plain fill.
 */
@Composable
fun FilterChip(label: String, value: Int, enabled: Boolean, loading: Boolean, onClick: () -> Unit) {
    val c = LocalNautilusColors.current
    val shape = RoundedCornerShape(8.dp)
    Box(
        Modifier.height(30.dp)
            .then(
                if (!enabled) Modifier.background(c.bg3, shape)
                else Modifier.background(c.accent.copy(alpha = 0.12f), shape).border(1.dp, c.accent.copy(alpha = 0.5f), shape),
            )
            .tappable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The countdown wins over loading; zero or negative seconds fall through to the next case.
        Text(
            text = when {
                value > 0 -> "${value}s"
                loading -> "…"
                else -> label
            },
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            color = if (enabled) c.accent else c.fg3,
        )
    }
}
