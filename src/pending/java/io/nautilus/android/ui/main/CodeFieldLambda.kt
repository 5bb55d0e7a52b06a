package io.nautilus.android.ui.main

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

/**
 * Captures every CodeField argument so the call can be replayed with a new Composer on restart.
 */
class CodeFieldLambda(
            val code: String,
    val label: String,
    val onCodeChange: (String) -> Unit,
    val cooldownSeconds: Int,
    val sending: Boolean,
    val onSend: () -> Unit,
    flags: Int
        ) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // The changed flags are fixed for this call site; the constructor's flags are not used.
        CodeField(
      code,
      label,
      onCodeChange,
      cooldownSeconds,
      sending,
      onSend,
      composer,
      Updater.updateChangedFlags(385),
    )
    }
}
