/*
 * Calls DialogTextField_Yjv_luQ with the captured text, callback, hint and line settings, passing
 * the composer it is given, so the field can be redrawn from this lambda.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

internal class DialogTextFieldContent(
    private val text: String,
    private val onValueChange: (String) -> Unit,
    private val hint: String,
    private val singleLine: Boolean,
    private val minLines: Int,
    private val changed: Int,
    private val defaultFlags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        ignored: Int,
    ) {
        // Sets the lowest bit on the stored changed flags before updateChangedFlags adjusts them;
        // the incoming Int is not used.
        val bitmask = 1 or changed
        val changed = updateChangedFlags(bitmask)
        AccountScreenKt.DialogTextField_Yjv_luQ(
            text,
            onValueChange,
            hint,
            singleLine,
            minLines,
            composer,
            changed,
            defaultFlags,
        )
    }
}
