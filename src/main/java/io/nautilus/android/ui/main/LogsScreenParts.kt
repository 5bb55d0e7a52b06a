package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.components.ASegmented
import io.nautilus.android.ui.components.BackButton
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.ui.components.EmptyState
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.viewmodel.LogRowUi
import io.nautilus.android.viewmodel.LogSrc
import io.nautilus.android.viewmodel.LogViewModel
import io.nautilus.android.viewmodel.LogsUiState
import java.time.Instant
import org.xflash.android.R

// The parts of the logs screen (LogsScreen.kt): header, level chips, toolbar and the empty card.

/**
 * Back, the title, then copy all (the rows shown, as text) and clear, which asks first through
 * [onConfirm]: clearing empties only the shown source's log.
 */
@Composable
fun LogHeader(
    onBack: () -> Unit,
    c: NautilusColors,
    rows: List<LogRowUi>,
    model: LogViewModel,
    context: Context,
    state: LogsUiState,
    onConfirm: (ConfirmSpec) -> Unit,
) {
    val clipboard = LocalClipboardManager.current
    Row(
        Modifier.fillMaxWidth().padding(start = 8.dp, top = 8.dp, end = 16.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BackButton(onBack)
        Spacer(Modifier.width(6.dp))
        Text(
            stringResource(R.string.tools_logs),
            modifier = Modifier.weight(1f),
            color = c.fg0,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        RoundIconButton(XIcons.copy, false, stringResource(R.string.logs_copy_all)) {
            clipboard.setText(AnnotatedString(rows.joinToString("\n") { logLine(it) }))
        }
        Spacer(Modifier.width(8.dp))
        RoundIconButton(XIcons.trash, false, stringResource(R.string.logs_clear)) {
            onConfirm(
                ConfirmSpec(
                    context.getString(R.string.logs_clear_title),
                    context.getString(R.string.logs_clear_message),
                    context.getString(R.string.logs_clear),
                    context.getString(R.string.common_cancel),
                    { LogsScreenViewModelAction(model, 1).invoke() },
                    true,
                ),
            )
        }
    }
}

/** One copied line: time, level, the type when there is one, and the message. */
private fun logLine(row: LogRowUi): String =
    listOfNotNull(TimeFormatter.format(Instant.ofEpochMilli(row.timeMs)), row.level, row.type, row.message)
        .joinToString(" ")

/** The level chips of [LogFilters]; the selected one is tinted and checked. */
@Composable
fun LogFilterRow(state: LogsUiState, model: LogViewModel) {
    val c = LocalNautilusColors.current
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        for ((level, labelRes) in LogFilters) {
            val selected = state.level == level
            val shape = RoundedCornerShape(percent = 50)
            Row(
                Modifier.minimumInteractiveComponentSize().heightIn(min = 34.dp).clip(shape)
                    .background(if (selected) c.accentSoft else c.bg3)
                    .border(1.dp, if (selected) c.accent else c.line2, shape)
                    .tappable { model.level.value = level }
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (selected) {
                    Icon(XIcons.check, contentDescription = null, modifier = Modifier.size(11.dp), tint = c.accent)
                    Spacer(Modifier.width(5.dp))
                }
                Text(
                    stringResource(labelRes),
                    color = if (selected) c.accent else c.fg2,
                    fontSize = 11.5.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                )
            }
        }
    }
}

/**
 * The source (app or core log) and pause: pausing keeps the rows shown until it is resumed, while
 * new lines still arrive behind it.
 */
@Composable
fun LogToolbar(c: NautilusColors, state: LogsUiState, model: LogViewModel) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ASegmented(
            listOf(stringResource(R.string.logs_src_app), stringResource(R.string.logs_src_core)),
            state.src.ordinal,
            { model.src.value = LogSrc.entries[it] },
            Modifier.weight(1f),
            minHeight = 36.dp,
        )
        Spacer(Modifier.width(10.dp))
        RoundIconButton(
            if (state.paused) XIcons.play else XIcons.pause,
            state.paused,
            stringResource(if (state.paused) R.string.logs_resume else R.string.logs_pause),
        ) { LogsScreenViewModelAction(model, 0).invoke() }
    }
}

/** The card shown in place of rows: paused, or nothing (yet) at this level. */
@Composable
fun EmptyLogs(state: LogsUiState) {
    XCard(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 16.dp).heightIn(min = 200.dp),
        contentPadding = PaddingValues(0.dp),
        elevated = false,
    ) {
        EmptyState(
            XIcons.logs,
            stringResource(R.string.logs_empty),
            message = stringResource(if (state.paused) R.string.logs_empty_paused else R.string.logs_empty_filtered),
        )
    }
}
