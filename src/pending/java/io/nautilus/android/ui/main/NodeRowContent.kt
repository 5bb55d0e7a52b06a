/*
 * A recomposition entry that calls NodeRow again with the node item, selection and expansion
 * flags, size, click handlers and modifier it captured, passing the composer through.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import io.nautilus.android.viewmodel.NodeItem

class NodeRowContent(
    private val item: NodeItem,
    private val selected: Boolean,
    private val expanded: Boolean,
    private val dimension: Float,
    private val onClick: () -> Unit,
    private val onLongClick: () -> Unit,
    private val modifier: Modifier,
    private val unused: Int
) : Function2<GapComposer, Int, Unit> {
    /**
     * The incoming changed value is not read. NodeRow always receives updateChangedFlags of a
     * fixed 1.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        NodeRow(
            item,
            selected,
            expanded,
            dimension,
            onClick,
            onLongClick,
            modifier,
            composer,
            Updater.updateChangedFlags(flags = 1)
        )
    }
}
