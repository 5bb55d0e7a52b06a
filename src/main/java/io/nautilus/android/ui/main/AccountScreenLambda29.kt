/*
 * Calls action when flag is false, except for classId 1, which calls it only when flag is true.
 */
package io.nautilus.android.ui.main

internal class AccountScreenLambda29(
    private val flag: Boolean,
    private val action: () -> Unit,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> if (!flag) action()
            1 -> if (flag) action()
            else -> if (!flag) action()
        }
    }
}
