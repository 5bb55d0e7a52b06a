/*
 * Wraps a call to AppRow as a composable lambda that holds all of the row's arguments. When the
 * runtime invokes it with a composer, it forwards the captured entry, the three flags, the click
 * handler, the content and the modifier to AppRow, and passes a fixed flag value produced by
 * Updater.updateChangedFlags rather than the incoming changed value.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import io.nautilus.android.data.AppEntry

class AppRowLambda(
    private val entry: AppEntry,
    private val first: Boolean,
    private val second: Boolean,
    private val third: Boolean,
    private val onClick: (Boolean) -> Unit,
    private val content: (GapComposer, Int) -> Unit,
    private val modifier: Modifier,
    changed: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changed: Int) {
        AppRow(
            entry,
            first,
            second,
            third,
            onClick,
            content,
            modifier,
            composer,
            Updater.updateChangedFlags(1572865),
        )
    }
}
