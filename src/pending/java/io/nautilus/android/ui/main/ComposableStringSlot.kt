/*
 * Renders one of five composables with the stored string, chosen by classId; classId 4 or any
 * unlisted value falls through to NodeProtocolRail.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags

class ComposableStringSlot(
    private val s: String,
    @Suppress("UNUSED_PARAMETER") flags: Int,
    private val classId: Int
) : (GapComposer, Int) -> Unit {
    override operator fun invoke(composer: GapComposer, changed: Int) {
        when (classId) {
            // The incoming changed value is never used; every branch passes updateChangedFlags(1)
            // instead.
            0 -> AuthSuccess(s, composer, updateChangedFlags(1))
            1 -> AuthDivider(s, composer, updateChangedFlags(1))
            2 -> AuthError(s, composer, updateChangedFlags(1))
            3 -> KickerLine(s, composer, updateChangedFlags(1))
            else -> NodeProtocolRail(s, composer, updateChangedFlags(1))
        }
    }
}
