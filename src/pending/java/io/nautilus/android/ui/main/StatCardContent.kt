/*
 * Stores the arguments of one StatCard_uDo3WH8 call and replays them when invoked with a composer.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

internal class StatCardContent(
    private val title: String,
    private val value: String,
    private val caption: String,
    private val color: Long,
    private val modifier: Modifier,
    @Suppress("UNUSED_PARAMETER") changed: Int,
) : Function2<GapComposer?, Int, Unit> {
    override fun invoke(composer: GapComposer?, recomposeFlags: Int) {
        // The incoming changed value is not kept, so the replay always passes the constant 1
        // through Updater.updateChangedFlags.
        StatCard_uDo3WH8(
            title,
            value,
            caption,
            color,
            modifier,
            composer,
            Updater.updateChangedFlags(1),
        )
    }
}
