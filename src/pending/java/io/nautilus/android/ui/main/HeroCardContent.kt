/*
 * Stores the arguments of one HeroCard call so that it can be run again as a composable function
 * of a composer and flags. Each run forwards the stored values to HeroCard and ignores the
 * incoming recompose flags.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import io.nautilus.android.viewmodel.CurrentNodeUi

internal class HeroCardContent(
    private val state: AndroidUiState,
    private val ui: CurrentNodeUi?,
    private val otherUi: CurrentNodeUi?,
    private val amount: Long,
    private val onFirst: () -> Unit,
    private val onSecond: () -> Unit,
    private val onThird: () -> Unit,
    private val changed: Int,
) : Function2<GapComposer?, Int, Unit> {
    override fun invoke(composer: GapComposer?, recomposeFlags: Int) {
        // The stored changed value gets its lowest bit set before it goes through
        // Updater.updateChangedFlags, so a rerun never passes a value with that bit clear.
        HeroCard(
            state,
            ui,
            otherUi,
            amount,
            onFirst,
            onSecond,
            onThird,
            composer,
            Updater.updateChangedFlags(changed or 1),
        )
    }
}
