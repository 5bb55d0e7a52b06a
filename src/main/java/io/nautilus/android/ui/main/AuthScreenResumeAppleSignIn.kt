package io.nautilus.android.ui.main

import androidx.lifecycle.viewModelScope
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.pollAppleLogin
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Apple Sign-In return leg: if a sign-in attempt was saved in the SavedStateHandle,
// resume polling the backend for its result.
fun resumeAppleSignIn(m: AuthViewModel, onSuccess: () -> Unit) {
    val state = m._state
    if (state.value.appleLoading) return // already polling
    val savedStateHandle = m.savedStateHandle
    // Both saved keys must be present, or nothing is resumed.
    val inFlightState = savedStateHandle.get<String>("apple_state") ?: return
    val startedAt = savedStateHandle.get<Long>("apple_started_at") ?: return
    val now = m.clock()
    if (now - startedAt > 5 * 60_000) {
        m.clearAppleResume() // attempt older than five minutes: drop it
        return
    }
    // The generation is read now and passed in, tying the poll to the current auth flow.
    val generation = m.authFlowGeneration
    // appleLoading is set before launching, so a repeat call returns at the guard above.
    state.update { it.copy(appleLoading = true) }
    m.applePollJob = m.viewModelScope.launch {
        m.pollAppleLogin(inFlightState, generation, onSuccess)
    }
}
