package io.nautilus.android.ui.main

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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.client.CoreState
import io.nautilus.android.ui.components.BackButton
import io.nautilus.android.ui.components.BushidoDivider
import io.nautilus.android.ui.components.DividerStyle
import io.nautilus.android.ui.components.SectionLabel
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.XIcon
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.XRow
import io.nautilus.android.ui.components.fmtSpeed
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.DebugInfoViewModel
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.xflash.android.R

// The dev-mode pages: what the core and the app hold, for a report.

private val SinceFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())

/** The core's state as its name: Running, Stopped, Error (with its detail). */
private fun coreStateLabel(state: CoreState): String = when (state) {
    is CoreState.Error -> listOfNotNull("Error", state.detail).joinToString(": ")
    else -> state.toString()
}

/**
 * Formats one copied section: its title, then each line under it indented by [indent] spaces.
 */
internal fun sectionFormatter(indent: Int): (Pair<String, List<String>>) -> CharSequence = { (title, lines) ->
    (listOf(title) + lines.map { " ".repeat(indent) + it }).joinToString("\n")
}

/** A titled back header of the debug pages. */
@Composable
private fun DebugHeader(title: String, onBack: () -> Unit) {
    val c = LocalNautilusColors.current
    Row(
        Modifier.fillMaxWidth().padding(start = 8.dp, top = 8.dp, end = 16.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BackButton(onBack)
        Spacer(Modifier.width(6.dp))
        Text(title, color = c.fg0, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Debug info: the core (state, running since, version), its traffic, the app's data and cache
 * folders and the stored subscription config, which [onOpenConfig] shows whole. Copy all puts
 * the four sections on the clipboard and says so through [onNotify].
 */
@Composable
fun DebugInfoScreen(
    onNotify: (String) -> Unit,
    onBack: () -> Unit,
    onOpenConfig: () -> Unit,
    modifier: Modifier = Modifier,
    model: DebugInfoViewModel = hiltViewModel(),
) {
    val c = LocalNautilusColors.current
    val clipboard = LocalClipboardManager.current
    val coreState by model.coreState.collectAsStateWithLifecycle()
    val runningSince by model.runningSinceMs.collectAsStateWithLifecycle()
    val coreVersion by model.coreVersion.collectAsStateWithLifecycle()
    val traffic by model.traffic.collectAsStateWithLifecycle()
    val config by model.subscriptionConfig.collectAsStateWithLifecycle()

    val none = "—"
    val core = listOf(
        stringResource(R.string.debug_core_state) to coreStateLabel(coreState),
        stringResource(R.string.debug_running_since) to (runningSince?.let { SinceFormatter.format(Instant.ofEpochMilli(it)) } ?: none),
        stringResource(R.string.debug_core_version) to (coreVersion ?: none),
    )
    val rates = listOf(
        stringResource(R.string.debug_traffic_up) to (traffic?.let { fmtSpeed(it.upBps.toDouble()) } ?: none),
        stringResource(R.string.debug_traffic_down) to (traffic?.let { fmtSpeed(it.downBps.toDouble()) } ?: none),
    )
    val paths = listOf(
        stringResource(R.string.debug_data_dir) to model.dataDir,
        stringResource(R.string.debug_cache_dir) to model.cacheDir,
    )
    val configSummary = config?.let { configLines(it) } ?: stringResource(R.string.debug_config_empty)
    val stored = listOf(stringResource(R.string.debug_config_title) to configSummary)

    val coreTitle = stringResource(R.string.debug_section_core)
    val trafficTitle = stringResource(R.string.debug_section_traffic)
    val pathsTitle = stringResource(R.string.debug_section_paths)
    val configTitle = stringResource(R.string.debug_section_config)
    val copied = stringResource(R.string.debug_copied)
    fun lines(rows: List<Pair<String, String>>) = rows.map { (label, value) -> "$label: $value" }

    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        DebugHeader(stringResource(R.string.tools_debug), onBack)

        SectionLabel(coreTitle)
        DebugKvCard(core)
        SectionLabel(trafficTitle)
        DebugKvCard(rates)
        SectionLabel(pathsTitle)
        XCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
            paths.forEachIndexed { index, path -> DebugPathRow(path.first, path.second, index == 0) }
        }
        SectionLabel(configTitle)
        XCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
            XRow(XIcons.rules, stringResource(R.string.debug_config_title), configSummary, onOpenConfig)
        }

        XCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 24.dp)) {
            Row(
                Modifier.fillMaxWidth().tappable(
                    onClick = DebugInfoCopyAction(
                        coreTitle, lines(core), trafficTitle, lines(rates), pathsTitle, lines(paths),
                        configTitle, lines(stored), clipboard, onNotify, copied,
                    ),
                ).padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                XIcon(XIcons.copy, color = c.accent, size = 18.dp)
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.debug_copy_all), color = c.accent, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
        }
    }
}

/** The stored config's size, as its line count. */
@Composable
private fun configLines(yaml: String): String = stringResource(R.string.debug_config_lines_fmt, yaml.trimEnd().lines().size)

/** A card of label and value lines. */
@Composable
private fun DebugKvCard(rows: List<Pair<String, String>>) {
    val c = LocalNautilusColors.current
    XCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
            rows.forEach { (label, value) -> DetailKv(label, value, c.fg1, isMonospace = true) }
        }
    }
}

/** One folder: its label over its full path; rows after the first are set off by a hairline. */
@Composable
fun DebugPathRow(label: String, path: String, first: Boolean) {
    val c = LocalNautilusColors.current
    if (!first) BushidoDivider(DividerStyle.Soft)
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp)) {
        Text(label, color = c.fg2, fontSize = 12.5.sp)
        Spacer(Modifier.height(3.dp))
        Text(path, color = c.fg1, fontSize = 11.sp, fontFamily = NautilusFonts.mono)
    }
}

/** The stored subscription config as the core is given it, or the empty text when none is stored. */
@Composable
fun DebugConfigScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    model: DebugInfoViewModel = hiltViewModel(),
) {
    val c = LocalNautilusColors.current
    val config by model.subscriptionConfig.collectAsStateWithLifecycle()
    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        DebugHeader(stringResource(R.string.debug_config_title), onBack)
        XCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 24.dp)) {
            Box(Modifier.padding(14.dp)) {
                Text(
                    config ?: stringResource(R.string.debug_config_empty),
                    color = if (config == null) c.fg3 else c.fg1,
                    fontSize = 11.sp,
                    lineHeight = 16.sp,
                    fontFamily = NautilusFonts.mono,
                )
            }
        }
    }
}
