/*
 * Wraps a PrimaryButton call (kind 0) or a FilterChip call (any other kind) with its captured
 * arguments, so either can be passed as a parameterless composable.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.Composable
import io.nautilus.android.ui.components.FilterChip
import io.nautilus.android.ui.components.PrimaryButton

/** 按 [kind] 调用 [PrimaryButton] 或 [FilterChip]。 */
internal class ButtonContent(
    private val label: String,
    private val enabled: Boolean,
    private val loading: Boolean,
    private val onClick: () -> Unit,
    private val value: Int,
    private val kind: Int,
) : @Composable () -> Unit {
    /**
     * Builds the FilterChip variant: the trailing Int is ignored, and kind is always 1.
     */
    constructor(label: String, value: Int, enabled: Boolean, loading: Boolean, onClick: () -> Unit, unused: Int) :
        this(label, enabled, loading, onClick, value, 1)

    @Composable
    override fun invoke() {
        when (kind) {
            0 -> PrimaryButton(label, enabled, loading, onClick)
            else -> FilterChip(label, value, enabled, loading, onClick)
        }
    }
}
