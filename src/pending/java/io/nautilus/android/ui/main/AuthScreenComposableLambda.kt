package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

// Composable lambdas for the back-to-login link and the connect chip; variant 1 skips
// recomposition when its inputs are unchanged.
private class AuthScreenComposableLambda(
    private val classId: Int,
    private val f: () -> Unit,
) : (GapComposer, Int) -> Unit {
    /**
     * The one-argument constructor selects variant 1, the connect chip that can skip.
     */
    constructor(f: () -> Unit) : this(1, f)

    override fun invoke(composer: GapComposer, changed: Int) {
        when (classId) {
            // Variants other than 1 always compose, passing the flags from updateChangedFlags(1).
            0 -> BackToLogin(f, composer, Updater.updateChangedFlags(1))
            1 -> {
                // Composes the chip unless the composer allows skipping; low bits of changed equal
                // to 2 mark inputs as unchanged.
                if (composer.shouldExecute(changed and 1, changed and 3 != 2)) {
                    GoConnectChip(f, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> GoConnectChip(f, composer, Updater.updateChangedFlags(1))
        }
    }
}
