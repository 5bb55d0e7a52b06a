/*
 * Resets the search to empty, writing "" to both the Compose text state and viewModel.query before
 * calling publish, so publish sees the cleared query. Every classId value takes the same steps.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState
import io.nautilus.android.viewmodel.NodesViewModel

class ClearSearchAction(
    private val viewModel: NodesViewModel,
    private val queryState: MutableState<String>,
    private val classId: Int
) : Function0<Unit> {
    override fun invoke() {
        when (classId) {
            0 -> {
                queryState.value = ""
                viewModel.query = ""
                viewModel.publish()
            }
            else -> {
                queryState.value = ""
                viewModel.query = ""
                viewModel.publish()
            }
        }
    }
}
