package io.nautilus.android.ui.main

import androidx.lifecycle.viewModelScope
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.logout
import kotlinx.coroutines.launch

// Sign-out from the login form, run in the view-model scope.
fun logoutFromLoginForm(m: AuthViewModel) {
    // viewModelScope lets the logout outlive the screen that started it.
    m.viewModelScope.launch { m.logout() }
}
