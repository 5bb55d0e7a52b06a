/*
 * Stores the arguments of one MetricColumn_yWKOrZg call and replays them when invoked with a
 * composer. The incoming flags are ignored, and defaultFlags is passed through unchanged.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

internal class MetricColumnContent(
    private val color: Long,
    private val title: String,
    private val value: String,
    private val modifier: Modifier,
    private val flag: Boolean,
    private val changed: Int,
    private val defaultFlags: Int,
) : Function2<GapComposer?, Int, Unit> {
    override fun invoke(composer: GapComposer?, recomposeFlags: Int) {
        // Setting the lowest bit of the stored changed value before Updater.updateChangedFlags
        // means the rerun always has that bit on.
        MetricColumn_yWKOrZg(
            color,
            title,
            value,
            modifier,
            flag,
            composer,
            Updater.updateChangedFlags(changed or 1),
            defaultFlags,
        )
    }
}
