/*
 * Renders one row of a lazy connections list as a composable item lambda. It looks up the row by
 * index, wraps ConnRow in a card container that gets position flags from segmentedCardRow and item
 * animation, and wires the row's click through detailClick with the shared detail state.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.nautilus.android.ui.components.segmentedCardRow
import io.nautilus.android.viewmodel.ConnRowUi

internal class ConnsScreenItemContent(
    private val items: List<ConnRowUi>,
    private val shownRows: List<ConnRowUi>,
    private val appInfo: AppInfoResolver,
    private val now: MutableState<Long>,
    private val detail: MutableState<ConnRowUi?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val ui = items[index]
        val isFirst = index == 0
        // Position flags, traced: with shownRows.size 3, index 0 gives isFirst true and index 2
        // gives isLast true.
        val isLast = index == shownRows.size - 1
        Box(
            modifier = with(scope) { segmentedCardRow(Modifier, isFirst, isLast).animateItem() },
            contentAlignment = Alignment.TopStart,
        ) {
            // Reading now.value during composition makes the row recompose when the shared clock
            // state changes. remember(ui) keeps the same click lambda until this row's ui value
            // changes.
            ConnRow(
                ui = ui,
                nowMs = now.value,
                appInfo = appInfo,
                onClick = remember(ui) { detailClick(ui, detail) },
            )
        }
    }
}
