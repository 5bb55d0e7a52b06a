/*
 * Builds one node-list row from an index. It derives the row's edge position and ping rotation,
 * then passes remembered select and test actions to NodeRow with item placement animation.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.nautilus.android.viewmodel.NodeItem
import io.nautilus.android.viewmodel.NodesViewModel

// Per-item composable body of the node list; the ping rotation is only read while the row
// is being tested.
internal class NodeRowItemContent(
    private val items: List<NodeItem>,
    private val allItems: List<NodeItem>,
    private val nodesVm: NodesViewModel,
    private val pingAngle: State<Float>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        val isFirst = index == 0
        // Measured against allItems rather than items. With five nodes in allItems, only index 4
        // is last.
        val isLast = index == allItems.size - 1
        // Idle rows skip the state read, so they are not recomposed on every frame of the rotation
        // and get 0 degrees.
        val pingRotation = if (item.testing) pingAngle.value else 0f

        // Keyed on view model and item, so a changed item yields a new action.
        val onSelect = remember(nodesVm, item) { NodeSelectAction(item, nodesVm) }
        val onTest = remember(nodesVm, item) { NodeTestAction(nodesVm, item) }

        NodeRow(
            item = item,
            isFirst = isFirst,
            isLast = isLast,
            pingRotation = pingRotation,
            onClick = onSelect,
            onTest = onTest,
            modifier = with(scope) { Modifier.animateItem() }.padding(horizontal = 16.dp),
        )
    }
}
