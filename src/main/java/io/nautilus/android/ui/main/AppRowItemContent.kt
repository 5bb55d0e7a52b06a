/*
 * Builds one row of the app routing list from an index. It picks the entry, works out its edge
 * position and checked state from the two observed states, and hands AppRow callbacks that forward
 * to the view model.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.nautilus.android.data.AppEntry
import io.nautilus.android.viewmodel.RoutingViewModel

// Per-item composable body of the per-app routing list.
internal class AppRowItemContent(
    private val items: List<AppEntry>,
    private val routingVm: RoutingViewModel,
    private val listState: State<List<AppEntry>>,
    private val selectedState: State<Set<String>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val app = items[index]
        val isFirst = index == 0
        // Checked against the observed list's last index. With three entries, index 2 gives true,
        // and an empty list's lastIndex of -1 never matches.
        val isLast = index == listState.value.lastIndex
        val included = app.pkg in selectedState.value
        // Remembered per view model and app so the row keeps the same lambda across
        // recompositions.
        val onToggle =
            remember(routingVm, app) {
                { checked: Boolean -> routingVm.toggle(app, checked) }
            }
        AppRow(
            app = app,
            isFirst = isFirst,
            isLast = isLast,
            included = included,
            onToggle = onToggle,
            loadIcon = remember(routingVm) { routingVm::loadIcon },
            modifier = Modifier.padding(horizontal = 16.dp),
        )
    }
}
