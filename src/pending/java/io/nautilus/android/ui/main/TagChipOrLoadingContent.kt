/*
 * A recomposition entry that redraws either a tag chip or a loading state from the same captured
 * text and modifier: classId 0 calls TagChip, and any other value calls CharsKt.LoadingState.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import kotlin.text.CharsKt

class TagChipOrLoadingContent(
    private val text: String,
    private val modifier: Modifier,
    private val unused: Int,
    private val classId: Int
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, changed: Int) {
        when (classId) {
            // Both calls pass a fixed 1 to updateChangedFlags rather than the incoming changed
            // value.
            0 -> TagChip(text, modifier, composer, Updater.updateChangedFlags(flags = 1))
            else -> CharsKt.LoadingState(
                text,
                modifier,
                composer,
                Updater.updateChangedFlags(flags = 1)
            )
        }
    }
}
