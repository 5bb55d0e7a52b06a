/*
 * Click callback that asks the nodes view model to select a node by its name.
 */
package io.nautilus.android.ui.main

import io.nautilus.android.viewmodel.NodeItem
import io.nautilus.android.viewmodel.NodesViewModel

/**
 * Selects the referenced node.
 */
internal class NodeSelectAction(
    private val item: NodeItem,
    private val nodesVm: NodesViewModel,
) : () -> Unit {
    override fun invoke() {
        nodesVm.select(item.name)
    }
}
