/*
 * Composable overlay content drawn inside a BoxScope: the mode sheet, the shared confirm dialog
 * and the update changelog dialog. Each is shown only while its MutableState flag or value is set,
 * and its dismiss callback resets that same state so recomposition hides it. The changelog path
 * parses the update notes into titled groups of entries and gives each group a tone. From there,
 * the user can hand the update to updateViewModel.showDialog.
 */
package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import io.nautilus.android.client.update.AppUpdate
import io.nautilus.android.ui.components.AModeSheet
import io.nautilus.android.ui.components.ConfirmDialog
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.viewmodel.CfgVpnViewModel
import io.nautilus.android.viewmodel.UpdateViewModel
import kotlinx.coroutines.CoroutineScope
import org.xflash.android.R
import java.util.Locale

@Composable
internal fun BoxScope.NautilusAppOverlays(
    cfgVpnViewModel: CfgVpnViewModel,
    context: Context,
    appUpdate: AppUpdate?,
    showChangelog: MutableState<Boolean>,
    updateViewModel: UpdateViewModel,
    coroutineScope: CoroutineScope,
    showModeSheet: MutableState<Boolean>,
    uiState: MutableState<AndroidUiState>,
    snackbarHostState: SnackbarHostState,
    confirmSpec: MutableState<ConfirmSpec?>
) {
    if (showModeSheet.value) {
        val currentMode = uiState.value.mode
        AModeSheet(
            selected = currentMode,
            onSelect = ModeSelectAction(
                cfgVpnViewModel, context, showModeSheet, coroutineScope, snackbarHostState, 0
            ),
            onDismiss = { showModeSheet.value = false },
        )
    }

    // Shows any non-null confirmSpec, such as those set by the connect and logout handlers;
    // dismissing it resets the spec to null.
    confirmSpec.value?.let { spec ->
        ConfirmDialog(spec = spec, onDismiss = { confirmSpec.value = null })
    }

    // 更新日志：### 开头为分组，- / * 开头为条目。
    if (showChangelog.value) {
        val update = appUpdate
        if (update != null) {
            val fallbackGroup = context.getString(R.string.update_changelog_default_group)
            val fallbackEntry = context.getString(R.string.update_changelog_default_entry)
            // mutableMapOf keeps insertion order, so groups appear in the order of their first
            // entry. A heading with no bullet lines under it produces no group.
            val groupLabels = mutableMapOf<String, MutableList<UpdateChangelogEntry>>()
            var currentGroup = fallbackGroup
            update.notes.lines().forEach { rawLine ->
                val line = rawLine.trim()
                when {
                    // For example, "### Fixes" sets currentGroup to "Fixes". Entries before any
                    // heading fall under fallbackGroup, and lines matching neither pattern are
                    // ignored.
                    line.startsWith("###") -> currentGroup = line.trimStart('#').trim()
                    // drop(2) removes the marker and its space, so "- Faster start" becomes
                    // "Faster start".
                    line.startsWith("- ") || line.startsWith("* ") -> groupLabels
                        .getOrPut(currentGroup) { mutableListOf() }
                        .add(UpdateChangelogEntry(line.drop(2)))
                }
            }
            // Notes without any bullet lines still give one fallback group holding one fallback
            // entry, so the groups list is never empty.
            if (groupLabels.isEmpty()) {
                groupLabels[fallbackGroup] = mutableListOf(UpdateChangelogEntry(fallbackEntry))
            }
            // The size is bytes divided by 1,048,576, formatted with one decimal under Locale.US;
            // for example, 5,242,880 bytes shows "5.0 MB".
            val presentation = UpdatePresentation(
                "v${update.versionName.removePrefix("v")}",
                String.format(
                    Locale.US,
                    "%.1f MB",
                    update.asset.size / 1_048_576.0,
                ),
                ArrayList(groupLabels.map { (title, entries) ->
                    val tone = when {
                        // Keywords are checked in order, so a title containing both a fix word and
                        // an add word gets Fixed. Titles with neither keyword default to Improved.
                        title.contains("fix", ignoreCase = true) || "修复" in title -> UpdateTone.Fixed
                        title.contains("add", ignoreCase = true) || "新增" in title -> UpdateTone.Added
                        else -> UpdateTone.Improved
                    }
                    UpdateChangelogGroup(title, tone, entries)
                }),
            )
            // onUpdateNow closes the changelog first, then passes the same update object to
            // updateViewModel.showDialog.
            UpdateChangelogDialog(
                presentation = presentation,
                onDismiss = { showChangelog.value = false },
                onUpdateNow = {
                    showChangelog.value = false
                    updateViewModel.showDialog(update)
                },
            )
        }
    }
}
