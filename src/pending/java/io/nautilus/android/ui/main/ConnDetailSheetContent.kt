/*
 * Captures a connection row, its id, a resolver and two callbacks, and composes ConnDetailSheet
 * with them each time it is invoked with a composer.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import io.nautilus.android.viewmodel.ConnRowUi

/** Content slot that composes [ConnDetailSheet] with the captured arguments. */
class ConnDetailSheetContent(
    private val ui: ConnRowUi,
    private val connId: Long,
    private val resolver: AppInfoResolver,
    private val onSelect: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val changed: Int,
) : (GapComposer, Int) -> Unit {
    /**
     * The invocation's changedFlags are dropped, and the captured changed value is passed with its
     * low bit forced on.
     */
    override fun invoke(composer: GapComposer, changedFlags: Int) =
        ConnDetailSheet(ui, connId, resolver, onSelect, onDismiss, composer, Updater.updateChangedFlags(changed or 1))
}
