package io.nautilus.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.theme.NautilusColors

/**
 * What [ConfirmDialog] asks: a title, the text under it and the two button labels. [onConfirm] runs
 * on the confirm button before the dialog is dismissed; a [destructive] action shows its button in red.
 */
data class ConfirmSpec(
    val title: String,
    val text: String,
    val confirm: String,
    val cancel: String,
    val onConfirm: () -> Unit,
    val destructive: Boolean = false,
)

/** The dialog's card: title, text, then cancel and confirm; either button dismisses it. */
@Composable
fun ConfirmDialogContent(spec: ConfirmSpec, c: NautilusColors, onDismiss: () -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    Column(
        Modifier.padding(24.dp).widthIn(max = 360.dp).fillMaxWidth().clip(shape).background(c.bg2)
            .border(1.dp, c.line2, shape).padding(start = 20.dp, top = 20.dp, end = 12.dp, bottom = 8.dp),
    ) {
        Text(spec.title, color = c.fg0, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(10.dp))
        Text(spec.text, Modifier.padding(end = 8.dp), color = c.fg2, fontSize = 13.sp, lineHeight = 19.sp)
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onDismiss) { Text(spec.cancel, color = c.fg2) }
            // The spec's own onConfirm runs before the dismiss, so the dismiss sees its effects.
            TextButton(onClick = { spec.onConfirm(); onDismiss() }) {
                Text(spec.confirm, color = if (spec.destructive) c.red else c.accent, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
