package io.nautilus.android.ui.main

import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.ui.components.BushidoDivider
import io.nautilus.android.ui.components.DividerStyle
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.XIcon
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.fmtBytes
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.ToolsViewModel
import org.xflash.android.R

/**
 * The tools tab: the settings rows ([onNavigate]: app, per-app routing, VPN), the tool rows
 * ([onOpenRoute]: logs, connections, resources, and debug once dev mode is unlocked), then the
 * update row and the terms (shown in the legal modal, loaded from the panel). The update row follows [phase]: it checks or, with an update known,
 * offers it ([onUpdate]), shows the download's progress with its cancel ([onCancelDownload]),
 * and once the file is ready installs it ([onInstallUpdate]). A newly known update scrolls the row
 * into view.
 */
@Composable
fun ToolsScreen(
    onNavigate: (String) -> Unit,
    onOpenRoute: (String) -> Unit,
    hasUpdate: Boolean,
    versionName: String?,
    phase: UpdateDownloadPhase,
    progress: Float,
    downloadedBytes: Long,
    totalBytes: Long,
    onUpdate: () -> Unit,
    onCancelDownload: () -> Unit,
    onInstallUpdate: () -> Unit,
    modifier: Modifier = Modifier,
    model: ToolsViewModel = hiltViewModel(),
    auth: AuthViewModel = hiltViewModel(),
) {
    val c = LocalNautilusColors.current
    val coreVersion by model.coreVersion.collectAsStateWithLifecycle()
    val devUnlocked by DevMode.unlocked.collectAsStateWithLifecycle()
    val scrollState = rememberScrollState()
    // The document the terms row opened, shown in the legal modal until closed.
    val openedDoc = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(hasUpdate) {
        if (hasUpdate) scrollState.animateScrollBy((scrollState.maxValue - scrollState.value).toFloat(), spring())
    }

    Column(modifier.fillMaxSize().verticalScroll(scrollState)) {
        Text(
            stringResource(R.string.shell_tab_settings),
            color = c.fg0,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 12.dp),
        )

        ToolsCard {
            ToolLinkRow(stringResource(R.string.tools_app_settings), stringResource(R.string.tools_app_settings_sub), XIcons.mobile, true,
                onClick = ToolsRouteAction(onNavigate, 7))
            ToolLinkRow(stringResource(R.string.tools_routing), stringResource(R.string.tools_routing_sub), XIcons.rules, false,
                onClick = ToolsRouteAction(onNavigate, 8))
            ToolLinkRow(stringResource(R.string.tools_vpn), stringResource(R.string.tools_vpn_sub), XIcons.shield, false,
                onClick = ToolsRouteAction(onNavigate, 9))
        }

        ToolsCard {
            ToolLinkRow(stringResource(R.string.tools_logs), stringResource(R.string.tools_logs_sub), XIcons.logs, true,
                onClick = ToolsRouteAction(onOpenRoute, 0))
            ToolLinkRow(stringResource(R.string.tools_conns), stringResource(R.string.tools_conns_sub), XIcons.wifi, false,
                onClick = ToolsRouteAction(onOpenRoute, 10))
            ToolLinkRow(stringResource(R.string.tools_resources), stringResource(R.string.tools_resources_sub), XIcons.layers, false,
                onClick = ToolsRouteAction(onOpenRoute, 5))
            if (devUnlocked) {
                ToolLinkRow(stringResource(R.string.tools_debug), stringResource(R.string.tools_debug_sub), XIcons.terminal, false,
                    onClick = ToolsRouteAction(onOpenRoute, 6))
            }
        }

        ToolsCard {
            val title = stringResource(
                when (phase) {
                    UpdateDownloadPhase.Available -> R.string.tools_check_update
                    UpdateDownloadPhase.Checking -> R.string.update_settings_checking_title
                    UpdateDownloadPhase.Downloading -> R.string.update_settings_downloading_title
                    UpdateDownloadPhase.ReadyToInstall -> R.string.update_settings_ready_title
                },
            )
            // Available shows the update when one is known, else this build's version and the core's.
            val subtitle = when (phase) {
                UpdateDownloadPhase.Available ->
                    if (hasUpdate) stringResource(R.string.tools_update_available_fmt, versionName.orEmpty())
                    else stringResource(R.string.tools_current_version_fmt, "0.4.14") +
                        (coreVersion?.let { stringResource(R.string.tools_core_version_fmt, it) } ?: "")
                UpdateDownloadPhase.Checking -> stringResource(R.string.update_settings_checking_sub)
                UpdateDownloadPhase.Downloading ->
                    if (totalBytes > 0L) "${fmtBytes(downloadedBytes.toDouble())} / ${fmtBytes(totalBytes.toDouble())}"
                    else fmtBytes(downloadedBytes.toDouble())
                UpdateDownloadPhase.ReadyToInstall -> stringResource(R.string.update_settings_ready_sub)
            }
            val downloading = phase == UpdateDownloadPhase.Downloading
            ToolLinkRow(
                title,
                subtitle,
                null,
                true,
                highlighted = hasUpdate && phase == UpdateDownloadPhase.Available,
                progress = if (downloading) progress else null,
                trailing = if (downloading) {
                    { RoundIconButton(XIcons.x, false, stringResource(R.string.common_cancel), onCancelDownload) }
                } else {
                    null
                },
                // Checking and downloading take no tap.
                onClick = {
                    when (phase) {
                        UpdateDownloadPhase.Downloading, UpdateDownloadPhase.Checking -> {}
                        UpdateDownloadPhase.ReadyToInstall -> onInstallUpdate()
                        UpdateDownloadPhase.Available -> onUpdate()
                    }
                },
            )
            ToolLinkRow(stringResource(R.string.tools_terms), stringResource(R.string.tools_terms_sub), null, false, external = true,
                onClick = OpenUrlAction("terms", openedDoc, 1))
        }
    }
    openedDoc.value?.let { doc ->
        LegalModal(doc, { d, locale -> loadLegalModal(auth::registerAgreement, d, locale) }) { openedDoc.value = null }
    }
}

/** One card of tool rows. */
@Composable
private fun ToolsCard(content: @Composable () -> Unit) {
    XCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 14.dp)) { content() }
}

/**
 * One row of the tools tab: icon, title and subtitle, then a chevron ([external]: a leaving-the-app
 * mark) or [trailing]. Rows after the [first] of a card are set off by a hairline; a [highlighted]
 * row tints its subtitle, and a [progress] draws a bar under the text.
 */
@Composable
fun ToolLinkRow(
    title: String,
    subtitle: String,
    icon: ImageVector?,
    first: Boolean,
    external: Boolean = false,
    highlighted: Boolean = false,
    progress: Float? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    val c = LocalNautilusColors.current
    if (!first) BushidoDivider(DividerStyle.Soft)
    Row(
        Modifier.fillMaxWidth().tappable(onClick = onClick).padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            XIcon(icon, color = c.accent, size = 18.dp)
            Spacer(Modifier.width(12.dp))
        }
        Column(Modifier.weight(1f)) {
            Text(title, color = c.fg0, fontSize = 13.5.sp, fontWeight = FontWeight.Medium)
            Text(
                subtitle,
                color = if (highlighted) c.accent else c.fg3,
                fontSize = 11.sp,
                fontWeight = if (highlighted) FontWeight.SemiBold else FontWeight.Normal,
            )
            if (progress != null) {
                Spacer(Modifier.height(7.dp))
                Box(Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(2.dp)).background(c.line1)) {
                    Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).height(3.dp).background(c.accent))
                }
            }
        }
        Spacer(Modifier.width(10.dp))
        if (trailing != null) trailing()
        else XIcon(if (external) XIcons.external else XIcons.chevronRight, color = c.fg3, size = 16.dp)
    }
}
