/*
 * Draws the logs screen's empty state. Case 0 places a full-width card with 16dp side and bottom
 * padding and a minimum height of 200dp. The card's content is a nested instance of this class
 * built with case 1. Case 1 shows the logs icon and the empty title, and picks its description
 * from whether the captured LogsUiState is paused. Compose calls both cases with a scope, a
 * composer and changed flags, and each one skips its whole group when the composer reports there
 * is nothing to run.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.core.os.BundleKt
import io.nautilus.android.ui.components.PrimitivesKt
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.viewmodel.LogsUiState
import kotlin.text.CharsKt
import org.xflash.android.R

/** Composable lambdas captured by LogsScreen. */
class LogsScreenContent(
    private val state: MutableState<Any?>,
    private val classId: Int,
) : (Any?, Any?, Any?) -> Unit {
    override operator fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?) {
        when (classId) {
            0 ->  {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                // When the composer says not to run, skipToGroupEnd below keeps the previously
                // emitted content instead of redrawing it.
                if (composer.shouldExecute(changed and 1, changed and 0b10001 != 0b10000)) {
                    // The nested lambda gets the same state, so each time it recomposes it reads
                    // the current LogsUiState.
                    PrimitivesKt.XCard(Modifier.fillMaxWidth(1.0F).padding(horizontal = 16.dp).padding(bottom = 16.dp).heightIn(min = 200.dp), null, SpacerKt.`PaddingValues_YgX7TsA$default`(1), false, null, Expect_jvmKt.rememberComposableLambda(1769945696, LogsScreenContent(state, 1), composer), composer, 196998, 26)
                }
                else  {
                    composer.skipToGroupEnd()
                }
            }
            else ->  {
                val composer = composerArg as GapComposer
                val changed = changedArg as Int
                if (composer.shouldExecute(changed and 1, changed and 0b10001 != 0b10000)) {
                    val icon: ImageVector = XIcons.logs
                    val title = BundleKt.stringResource(R.string.logs_empty, composer)
                    val groupKey: Int
                    val descriptionRes: Int
                    // Paused selects logs_empty_paused and otherwise logs_empty_filtered, and each
                    // branch gets its own group key.
                    if ((state.value as LogsUiState).paused) {
                        groupKey = -861013904
                        descriptionRes = R.string.logs_empty_paused
                    } else {
                        groupKey = -860894802
                        descriptionRes = R.string.logs_empty_filtered
                    }
                    // The replace group, keyed by branch, lets a change in paused swap the
                    // string-resource group rather than reuse the other branch's remembered slots.
                    composer.startReplaceGroup(groupKey)
                    val description = BundleKt.stringResource(descriptionRes, composer)
                    composer.endReplaceGroup()
                    CharsKt.EmptyState(icon, title, null, description, null, composer, 0, 20)
                }
                else  {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
