package io.nautilus.android.ui.main

import io.nautilus.android.viewmodel.NodeItem
import io.nautilus.android.viewmodel.NodesViewModel
import io.nautilus.android.viewmodel.NodesViewModelKt.TESTING_ALL_TOAST

/** Starts a latency test of the referenced node, or shows why it can't run right now. */
internal class NodeTestAction(
    private val nodesVm: NodesViewModel,
    private val item: NodeItem,
) : () -> Unit {
    override fun invoke() {
        val nodesVm = nodesVm
        val itemName = item.name

        // While a subscription unavailable reason is set, the tap is ignored without any toast.
        if (nodesVm.subscriptionUnavailableReason != null) return
        when {
            // Kernel state is checked before testingAll, so the not-ready toast wins over the
            // test-all one.
            !nodesVm.isKernelUp -> nodesVm._events.tryEmit(nodesVm.notReadyToast())

            nodesVm.testingAll -> nodesVm._events.tryEmit(TESTING_ALL_TOAST)

            else -> nodesVm.testNode(itemName)
        }
    }
}
