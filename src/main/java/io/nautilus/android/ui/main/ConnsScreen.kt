package io.nautilus.android.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.ui.components.BackButton
import io.nautilus.android.ui.components.ConfirmDialog
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.ui.components.TabularNums
import io.nautilus.android.ui.components.XIcon
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.fmtBytes
import io.nautilus.android.ui.components.fmtSpeed
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.ConnRowUi
import io.nautilus.android.viewmodel.ConnsViewModel
import java.time.Instant
import kotlinx.coroutines.delay
import org.xflash.android.R

/**
 * The core's live connections, fastest download first: each row shows its app, host, rule and
 * chain, and a tap opens its details. Close all asks first, then closes them in the core and says
 * so through [onNotify]; the rows started before it leave the list at once.
 *
 * [onAddConnection] is the shell's action passed along; nothing this screen draws calls it.
 */
@Composable
fun ConnsScreen(
    onNotify: (String) -> Unit,
    onBack: () -> Unit,
    onAddConnection: () -> Unit,
    modifier: Modifier = Modifier,
    model: ConnsViewModel = hiltViewModel(),
) {
    val c = LocalNautilusColors.current
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val state by model.state.collectAsStateWithLifecycle()
    val systemLabel = stringResource(R.string.conns_app_system)
    val appInfo = remember { AppInfoResolver(AppInfo(systemLabel, null), AppInfoLoader(context.packageManager)) }

    // Ticks every second, for the rows' age.
    val now = remember { mutableStateOf(System.currentTimeMillis()) }
    LaunchedEffect(Unit) {
        while (true) {
            now.value = System.currentTimeMillis()
            delay(1000)
        }
    }
    // Set by close all: rows started before it are gone in the core even if the last poll lists them.
    val closedAt = remember { mutableStateOf(0L) }
    val detail = remember { mutableStateOf<ConnRowUi?>(null) }
    var pendingConfirm by remember { mutableStateOf<ConfirmSpec?>(null) }
    val rows = state.rows.filter { it.startMs > closedAt.value }

    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        LazyColumn(Modifier.fillMaxSize()) {
            item {
                Row(
                    Modifier.fillMaxWidth().padding(start = 8.dp, top = 8.dp, end = 16.dp, bottom = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BackButton(onBack)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        stringResource(R.string.tools_conns),
                        modifier = Modifier.weight(1f),
                        color = c.fg0,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(rows.size.toString(), color = c.fg3, fontSize = 12.sp, style = TabularNums)
                    Spacer(Modifier.width(10.dp))
                    RoundIconButton(XIcons.x, false, stringResource(R.string.conns_close_all)) {
                        pendingConfirm = ConfirmSpec(
                            context.getString(R.string.conns_close_all_title),
                            context.getString(R.string.conns_close_all_message),
                            context.getString(R.string.conns_close),
                            context.getString(R.string.common_cancel),
                            { ConnsScreenKtExternalSyntheticLambda9(model, onNotify, context, now, closedAt, 0).invoke() },
                            true,
                        )
                    }
                }
            }
            itemsIndexed(rows, key = { _, row -> row.id }) { index, _ ->
                ConnsScreenItemContent(rows, rows, appInfo, now, detail).invoke(this, index)
            }
            item { Spacer(Modifier.fillMaxWidth().height(16.dp)) }
        }

        pendingConfirm?.let { spec -> ConfirmDialog(spec, onDismiss = { pendingConfirm = null }) }
        detail.value?.let { ui ->
            ConnDetailSheet(
                ui,
                now.value,
                appInfo,
                { value ->
                    clipboard.setText(AnnotatedString(value))
                    onNotify(context.getString(R.string.conns_copied_fmt, value))
                },
                { detail.value = null },
            )
        }
    }
}

/** The row's click: opens [ui]'s details. */
internal fun detailClick(ui: ConnRowUi, detail: MutableState<ConnRowUi?>): () -> Unit = { detail.value = ui }

/** The rule that matched, with its payload when it has one: `DOMAIN-SUFFIX(example.com)`. */
private fun ruleLabel(ui: ConnRowUi): String =
    if (ui.rulePayload.isBlank()) ui.rule else "${ui.rule}(${ui.rulePayload})"

/** Time since [startMs] as m:ss, or h:mm:ss past the hour. */
private fun ageLabel(startMs: Long, nowMs: Long): String {
    val s = ((nowMs - startMs) / 1000).coerceAtLeast(0L)
    return if (s < 3600) String.format("%d:%02d", s / 60, s % 60)
    else String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
}

/** The app's icon, or a plain glyph when it has none. */
@Composable
private fun ConnAppIcon(app: AppInfo, size: Int) {
    val c = LocalNautilusColors.current
    val icon = app.icon
    if (icon != null) {
        Image(icon, contentDescription = null, modifier = Modifier.size(size.dp).clip(RoundedCornerShape(8.dp)))
    } else {
        Box(
            Modifier.size(size.dp).clip(RoundedCornerShape(8.dp)).background(c.bg1).border(1.dp, c.line1, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            XIcon(XIcons.android, color = c.fg3, size = (size / 2).dp)
        }
    }
}

/** One connection: its app's icon, host, then app, rule and chain; download speed and age at the end. */
@Composable
fun ConnRow(ui: ConnRowUi, nowMs: Long, appInfo: AppInfoResolver, onClick: () -> Unit) {
    val c = LocalNautilusColors.current
    val app = appInfo.resolve(ui.process)
    Row(
        Modifier.fillMaxWidth().tappable(onClick = onClick).padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ConnAppIcon(app, 30)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                ui.host.ifBlank { "${ui.destIp}:${ui.destPort}" },
                color = c.fg0,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                listOf(app.label, ruleLabel(ui), ui.node).filter { it.isNotBlank() }.joinToString(" · "),
                color = c.fg3,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(10.dp))
        Column(horizontalAlignment = Alignment.End) {
            Text("↓ " + fmtSpeed(ui.downSpeed), color = c.accent, fontSize = 11.sp, style = TabularNums)
            Text(ageLabel(ui.startMs, nowMs), color = c.fg3, fontSize = 10.5.sp, fontFamily = NautilusFonts.mono)
        }
    }
}

/**
 * [ui]'s details over a dim overlay: the app, then host, destination, rule, chain, start and bytes.
 * Tapping the host or the destination hands it to [onCopy]; tapping the dim closes it.
 */
@Composable
fun ConnDetailSheet(ui: ConnRowUi, nowMs: Long, appInfo: AppInfoResolver, onCopy: (String) -> Unit, onDismiss: () -> Unit) {
    val c = LocalNautilusColors.current
    val app = appInfo.resolve(ui.process)
    val shape = RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp)
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onDismiss() },
    ) {
        Column(
            Modifier.align(Alignment.BottomCenter).widthIn(max = 560.dp).fillMaxWidth()
                .clip(shape).background(c.bg2).border(1.dp, c.line2, shape)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {})
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 22.dp),
        ) {
            Box(Modifier.align(Alignment.CenterHorizontally).width(36.dp).height(4.dp).clip(RoundedCornerShape(2.dp)).background(c.line3))
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                ConnAppIcon(app, 36)
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(app.label, color = c.fg0, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    if (ui.process.isNotBlank() && ui.process != app.label) {
                        Text(ui.process, color = c.fg3, fontSize = 11.sp, fontFamily = NautilusFonts.mono)
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            DetailKv(stringResource(R.string.conns_detail_host), ui.host.ifBlank { "—" }, c.fg1, isMonospace = true, onClick = onCopy.takeIf { ui.host.isNotBlank() })
            DetailKv(stringResource(R.string.conns_detail_dest), "${ui.destIp}:${ui.destPort}", c.fg1, isMonospace = true, onClick = onCopy)
            DetailKv(stringResource(R.string.conns_detail_rule), ruleLabel(ui).ifBlank { "—" }, c.fg1)
            DetailKv(stringResource(R.string.conns_detail_chain), ui.node, c.accent, highlighted = true)
            DetailKv(
                stringResource(R.string.conns_detail_started),
                TimeFormatter.format(Instant.ofEpochMilli(ui.startMs)),
                c.fg1,
                isMonospace = true,
                hint = ageLabel(ui.startMs, nowMs),
            )
            DetailKv(stringResource(R.string.conns_detail_download), fmtBytes(ui.downBytes.toDouble()), c.fg1, hint = fmtSpeed(ui.downSpeed))
            DetailKv(stringResource(R.string.conns_detail_upload), fmtBytes(ui.upBytes.toDouble()), c.fg1, hint = fmtSpeed(ui.upSpeed))
        }
    }
}

/**
 * One label and value line of the details; [hint] goes small under the value. With [onClick] the
 * line is tappable and hands it the value; [highlighted] sets the value in bold.
 */
@Composable
fun DetailKv(
    label: String,
    value: String,
    color: Color,
    isMonospace: Boolean = false,
    hint: String? = null,
    onClick: ((String) -> Unit)? = null,
    highlighted: Boolean = false,
) {
    val c = LocalNautilusColors.current
    Row(
        Modifier.fillMaxWidth().tappable(enabled = onClick != null) { onClick?.invoke(value) }.padding(vertical = 8.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label, color = c.fg2, fontSize = 12.5.sp)
        Spacer(Modifier.width(16.dp))
        Column(horizontalAlignment = Alignment.End) {
            Text(
                value,
                color = color,
                fontSize = 12.sp,
                fontWeight = if (highlighted) FontWeight.SemiBold else FontWeight.Normal,
                fontFamily = if (isMonospace) NautilusFonts.mono else null,
                textAlign = TextAlign.End,
            )
            if (hint != null) Text(hint, color = c.fg3, fontSize = 10.5.sp, style = TabularNums)
        }
    }
}
