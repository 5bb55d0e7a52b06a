/*
 * Nested scroll hook that hides the soft keyboard and drops focus on a vertical user drag, while
 * consuming nothing so the list scrolls as usual.
 */
package io.nautilus.android.ui.main

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.Velocity

/**
 * Hides the keyboard and clears the input focus as soon as the user scrolls the list
 * vertically.
 */
internal class HideKeyboardOnScrollConnection(
    private val keyboard: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
) : NestedScrollConnection {
    override fun onPreScroll(
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        // Only direct user input with vertical movement counts, so horizontal-only drags and
        // scrolls from other sources leave the keyboard alone.
        if (source == NestedScrollSource.UserInput && available.y != 0f) {
            keyboard?.hide()
            focusManager.clearFocus()
        }
        // Returning zero leaves the whole delta to the list.
        return Offset.Zero
    }

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ) = Offset.Zero

    override suspend fun onPostFling(
        consumed: Velocity,
        available: Velocity,
    ) = Velocity.Zero
}
