package io.nautilus.android.ui.main

/**
 * Adapts a stored action to a plain () -> Unit callback.
 */
private class AuthScreenDispatchLambda(
    private val action: () -> Unit,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        // Every call-site variant just runs the action.
        this.action.invoke()
    }
}
