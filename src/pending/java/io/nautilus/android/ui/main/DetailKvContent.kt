/*
 * Holds every argument for DetailKv, including an optional hint and click callback, and replays
 * them into whichever composer invokes it, so one composable call can be handed around as a slot.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.Color

/** Content slot that composes [DetailKv] with the captured arguments. */
class DetailKvContent(
    private val label: String,
    private val value: String,
    private val color: Color,
    private val isMonospace: Boolean,
    private val hint: String?,
    private val onClick: ((String) -> Unit)?,
    private val highlighted: Boolean,
    private val changed: Int,
    private val mask: Int,
) : (GapComposer, Int) -> Unit {
    /**
     * The invocation's flags are dropped, the captured changed value is OR-ed with 1, and mask is
     * passed through unchanged.
     */
    override fun invoke(composer: GapComposer, changedFlags: Int) =
        DetailKv(
            label, value, color, isMonospace, hint, onClick, highlighted,
            composer, Updater.updateChangedFlags(changed or 1), mask,
        )
}
