package io.nautilus.android.ui.main

/**
 * `() -> Unit` action that passes the captured [value] to [onClick].
 */
class StringCallbackAction(
    private val onClick: (String) -> Unit,
    private val value: String,
) : () -> Unit {
    /**
     * Every call passes the same value, fixed at construction.
     */
    override fun invoke() {
        onClick(value)
    }
}
