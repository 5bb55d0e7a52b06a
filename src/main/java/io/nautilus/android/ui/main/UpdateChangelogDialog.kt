package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import io.nautilus.android.ui.components.TabularNums
import io.nautilus.android.ui.theme.LocalNautilusColors
import org.xflash.android.R

/**
 * The changelog of an update on offer: its version and size, then each group of entries in its tone's
 * colour; "later" closes it, "download" calls [onUpdateNow].
 */
@Composable
fun UpdateChangelogDialog(presentation: UpdatePresentation, onDismiss: () -> Unit, onUpdateNow: () -> Unit) {
    val c = LocalNautilusColors.current
    Dialog(onDismissRequest = onDismiss) {
        val shape = RoundedCornerShape(16.dp)
        Column(
            Modifier.widthIn(max = 380.dp).fillMaxWidth().clip(shape).background(c.bg2).border(1.dp, c.line2, shape)
                .padding(start = 20.dp, top = 20.dp, end = 12.dp, bottom = 8.dp),
        ) {
            Text(stringResource(R.string.update_available), color = c.fg0, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            Row {
                Text(presentation.versionName, color = c.accent, fontSize = 12.sp, style = TabularNums)
                Spacer(Modifier.width(8.dp))
                Text(presentation.sizeLabel, color = c.fg3, fontSize = 12.sp, style = TabularNums)
            }
            Spacer(Modifier.height(12.dp))
            Column(Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState()).padding(end = 8.dp)) {
                for (group in presentation.groups) {
                    group as UpdateChangelogGroup
                    val tone = when (group.tone) {
                        UpdateTone.Added -> c.green
                        UpdateTone.Improved -> c.cyan
                        UpdateTone.Fixed -> c.orange
                    }
                    Text(group.label, color = tone, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    for (entry in group.entries) {
                        Text("• " + entry.text, color = c.fg1, fontSize = 12.5.sp, lineHeight = 18.sp)
                    }
                    Spacer(Modifier.height(10.dp))
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.update_modal_cancel), color = c.fg2) }
                TextButton(onClick = onUpdateNow) {
                    Text(stringResource(R.string.update_modal_download), color = c.accent, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
