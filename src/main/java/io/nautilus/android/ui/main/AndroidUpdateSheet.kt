package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.client.update.AppUpdate
import io.nautilus.android.ui.components.PrimaryButton
import io.nautilus.android.ui.components.fmtBytes
import io.nautilus.android.ui.components.presentation
import io.nautilus.android.ui.components.string
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.update.UpdateUiState
import io.nautilus.android.viewmodel.UpdateViewModel
import org.xflash.android.R

/**
 * The update sheet over the shell, while the view model has it open (from the drawer or the tools tab)
 * or a download was asked for (the changelog's "download"): the update's state, with download, install
 * and the system installer as the state allows. Tapping the dim closes it; a download goes on.
 */
@Composable
fun AndroidUpdateSheet(
    state: UpdateUiState,
    onDismiss: () -> Unit,
    onInstall: () -> Unit,
    onOpenInstaller: () -> Unit,
    onDownload: (AppUpdate) -> Unit,
    model: UpdateViewModel = hiltViewModel(),
) {
    val open by model.sheetOpen.collectAsStateWithLifecycle()
    val asked by model.dialogUpdate.collectAsStateWithLifecycle()
    if (!open && asked == null) return
    val c = LocalNautilusColors.current
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismiss),
    ) {
        val shape = RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp)
        Column(
            Modifier.align(Alignment.BottomCenter).widthIn(max = 560.dp).fillMaxWidth().background(c.bg2, shape)
                .border(1.dp, c.line2, shape)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 22.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            val offered = asked ?: (state as? UpdateUiState.Available)?.update
            when {
                state is UpdateUiState.Downloading -> {
                    Text(stringResource(R.string.update_settings_downloading_title), color = c.fg0, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    val fraction = if (state.totalBytes > 0L) state.downloadedBytes.toFloat() / state.totalBytes else 0f
                    LinearProgressIndicator(progress = { fraction }, modifier = Modifier.fillMaxWidth(), color = c.accent, trackColor = c.bg4)
                    Text("${fmtBytes(state.downloadedBytes.toDouble())} / ${fmtBytes(state.totalBytes.toDouble())}", color = c.fg3, fontSize = 11.sp)
                }
                state is UpdateUiState.ReadyToInstall -> {
                    Text(stringResource(R.string.update_settings_ready_title), color = c.fg0, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(stringResource(R.string.update_settings_ready_sub), color = c.fg3, fontSize = 12.sp)
                    PrimaryButton(stringResource(R.string.update_install), enabled = true, loading = false, onClick = onInstall)
                    TextButton(onClick = onOpenInstaller) { Text(stringResource(R.string.update_open_installer), color = c.accent) }
                }
                offered != null -> {
                    Text(stringResource(R.string.update_available), color = c.fg0, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(offered.versionName, color = c.fg3, fontSize = 12.sp)
                    PrimaryButton(stringResource(R.string.update_modal_download), enabled = true, loading = false) { onDownload(offered) }
                }
                state == UpdateUiState.Checking ->
                    Text(stringResource(R.string.update_settings_checking_title), color = c.fg0, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                state is UpdateUiState.Failed ->
                    Text(state.fault.presentation().message.string(), color = c.red, fontSize = 13.sp)
                else -> Text(stringResource(R.string.update_up_to_date), color = c.fg0, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.update_modal_cancel), color = c.fg2) }
            }
        }
    }
}
