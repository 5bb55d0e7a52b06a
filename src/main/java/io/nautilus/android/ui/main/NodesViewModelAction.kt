/*
 * A zero-argument action whose classId picks one view-model call: 0 runs testAll(false), 1 clears
 * activeTag and then publishes, and any other value selects "AUTO".
 */
package io.nautilus.android.ui.main

import io.nautilus.android.viewmodel.NodesViewModel

class NodesViewModelAction(
    private val viewModel: NodesViewModel,
    private val classId: Int
) : Function0<Unit> {
    override fun invoke() {
        when (classId) {
            0 -> viewModel.testAll(false)
            1 -> {
                viewModel.activeTag = null
                viewModel.publish()
            }
            else -> viewModel.select("AUTO")
        }
    }
}
