/*
 * Captures the arguments of one SocialButton call and replays them positionally on each
 * invocation, so the button can be passed as a parameterless composable.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.Composable

/** 以捕获的参数重新调用 [SocialButton]。 */
internal class SocialButtonContent(
    private val label: String,
    private val modifier: androidx.compose.ui.Modifier,
    private val enabled: Boolean,
    private val loading: Boolean,
    private val outlined: Boolean,
    private val onClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SocialButton(label, modifier, enabled, loading, outlined, onClick)
    }
}
