/*
 * Renders the log viewer in Compose. LogsScreen collects LogViewModel state and lays out a header,
 * a filter row, a toolbar and then either an empty placeholder or one LogRow per row, all in a
 * single LazyColumn. The helper composables are handed the model and state directly. The header
 * can request a confirmation; that request is held in local remembered state and shown as a
 * ConfirmDialog until it is dismissed. LogRow formats each entry with the shared TimeFormatter and
 * colours it by level, and RoundIconButton draws a circular icon button with an active look.
 */
package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.hilt.navigation.compose.hiltViewModel
import io.nautilus.android.ui.components.ConfirmDialog
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.LogRowUi
import io.nautilus.android.viewmodel.LogViewModel
import org.xflash.android.R
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Level filter keys paired with their label resources. */
val LogFilters = listOf(
    "all" to R.string.logs_filter_all,
    "info" to R.string.logs_filter_info,
    "warn" to R.string.logs_filter_warn,
    "error" to R.string.logs_filter_error,
)

/** Formats log timestamps as local wall-clock time. */
val TimeFormatter: DateTimeFormatter =
    DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.systemDefault())

/**
 * Log screen: a scrolling list of log rows with header, filter and toolbar
 * items, plus a confirm dialog shown while a confirmation is pending.
 */
@Composable
fun LogsScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    model: LogViewModel = hiltViewModel(),
) {
    val c = LocalNautilusColors.current
    // Collection pauses while the lifecycle is below STARTED, and each read through the delegate
    // recomposes on new state.
    val state by model.state.collectAsStateWithLifecycle()
    val rows = state.rows
    val context = LocalContext.current

    // Non-null means a dialog is showing. This uses remember rather than rememberSaveable, so a
    // pending confirmation is lost if the activity is recreated.
    var pendingConfirm by remember { mutableStateOf<ConfirmSpec?>(null) }

    // The dialog is composed after the list in the same Box, so any in-place content it draws sits
    // above the list.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Header.
            item {
                LogHeader(
                    onBack = onBack,
                    c = c,
                    rows = rows,
                    model = model,
                    context = context,
                    state = state,
                    onConfirm = { pendingConfirm = it },
                )
            }

            // Filter chips.
            item { LogFilterRow(state = state, model = model) }

            // Action toolbar.
            item { LogToolbar(c = c, state = state, model = model) }

            // With no rows, the placeholder replaces the list body and the trailing spacer is
            // skipped.
            if (rows.isEmpty()) {
                item { EmptyLogs(state = state) }
            } else {
                // The index is ignored and no key is supplied, so rows are tracked by position.
                itemsIndexed(items = rows) { _, row ->
                    LogRow(ui = row, typeColor = c.fg2)
                }
                // Adds 24dp of space after the last row.
                item { Spacer(Modifier.height(24.dp)) }
            }
        }

        // The dismiss callback resets the state to null, which removes the dialog on the next
        // recomposition.
        pendingConfirm?.let { spec ->
            ConfirmDialog(spec = spec, onDismiss = { pendingConfirm = null })
        }
    }
}

/**
 * One log line: timestamp, optional type tag in [typeColor], and the message
 * coloured by its level.
 */
@Composable
fun LogRow(ui: LogRowUi, typeColor: Color) {
    val c = LocalNautilusColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The time is read as epoch milliseconds and printed as HH:mm:ss. The zone is the system
        // default captured when TimeFormatter was created, so a later zone change is not picked
        // up.
        Text(
            text = TimeFormatter.format(Instant.ofEpochMilli(ui.timeMs)),
            modifier = Modifier.alignByBaseline(),
            color = c.fg3,
            fontSize = 9.5.sp,
            fontFamily = NautilusFonts.mono,
        )
        // When the type is null, no tag column is drawn and the message follows the timestamp
        // directly.
        if (ui.type != null) {
            // The 34dp minimum width keeps short tags lined up as a column, and a single line
            // stops long tags from wrapping.
            Text(
                text = ui.type,
                modifier = Modifier
                    .widthIn(min = 34.dp)
                    .alignByBaseline(),
                color = typeColor,
                fontSize = 8.5.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = NautilusFonts.mono,
                letterSpacing = 0.8.sp,
                maxLines = 1,
            )
        }
        // Weight 1 gives the message all remaining width so it wraps within the row. Level
        // matching is case-sensitive: "error" is red, "warn" is orange, and anything else,
        // including "info", uses fg1.
        Text(
            text = ui.message,
            modifier = Modifier
                .weight(1f)
                .alignByBaseline(),
            color = when (ui.level) {
                "error" -> c.red
                "warn" -> c.orange
                else -> c.fg1
            },
            fontSize = 10.5.sp,
            fontFamily = NautilusFonts.mono,
            lineHeight = 15.sp,
        )
    }
}

/**
 * Draws a 36dp circular icon button whose fill, border and tint switch to accent colours when
 * active.
 */
@Composable
fun RoundIconButton(
    vector: ImageVector,
    active: Boolean,
    contentDescription: String,
    onClick: () -> Unit,
) {
    val c = LocalNautilusColors.current
    // The minimum-interactive modifier comes first in the chain so it may reserve a larger touch
    // area around the 36dp circle. RoundedCornerShape(50) means 50 percent corners, which makes a
    // square a circle. Clipping before background keeps the fill round.
    Box(
        modifier = Modifier
            .minimumInteractiveComponentSize()
            .width(36.dp)
            .height(36.dp)
            .clip(RoundedCornerShape(50))
            .background(if (active) c.accentSoft else c.bg3)
            .border(
                1.dp,
                if (active) c.accent else c.line2,
                RoundedCornerShape(50),
            )
            .tappable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // The 15dp icon is centred inside the circle.
        Icon(
            imageVector = vector,
            contentDescription = contentDescription,
            modifier = Modifier.width(15.dp).height(15.dp),
            tint = if (active) c.accent else c.fg1,
        )
    }
}
