package io.nautilus.android.ui.main

import io.nautilus.android.viewmodel.AccountViewModel

/** Submits a verification code to [model]; [variant] 0 passes it as the second argument, any other value as the first. */
class VerifySubmitLambda(
    val model: AccountViewModel,
    val variant: Int,
) : (String) -> Unit {

    override fun invoke(code: String) {
        when (variant) {
            // Exactly one argument is non-null; which slot gets the code depends only on variant.
            0 -> model.submitVerify(null, code)
            else -> model.submitVerify(code, null)
        }
    }
}
