package io.nautilus.android.ui.main

import io.nautilus.android.client.panel.auth.DefaultAuthRepository
import io.nautilus.android.viewmodel.AuthViewModel

// Passed to the register form as a (String, String) suspend reference; forwards straight
// to the panel API's agreement call.
internal suspend fun AuthViewModel.registerAgreement(agreementVersion: String, privacyPolicyVersion: String) =
    (repo as DefaultAuthRepository).api.agreement(agreementVersion, privacyPolicyVersion)
