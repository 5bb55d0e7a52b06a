package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.components.EmptyState
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import org.xflash.android.R

/**
 * What the app shows when it cannot boot (the panel unreachable): the fault's [title] and [detail], the
 * [requestId] when the panel gave one, and a retry that is disabled while [retrying].
 */
@Composable
fun BootErrorScreen(title: String, detail: String, requestId: String?, retrying: Boolean, onRetry: () -> Unit) {
    val c = LocalNautilusColors.current
    Box(Modifier.fillMaxSize().background(c.bg0), contentAlignment = Alignment.Center) {
        EmptyState(XIcons.alert, title, message = detail) {
            if (!requestId.isNullOrEmpty()) {
                Text(requestId, color = c.fg4, fontSize = 10.sp, fontFamily = NautilusFonts.mono)
                Spacer(Modifier.height(8.dp))
            }
            TextButton(onClick = onRetry, enabled = !retrying) {
                Text(stringResource(if (retrying) R.string.common_retrying else R.string.common_retry), color = if (retrying) c.fg3 else c.accent)
            }
        }
    }
}
