package io.nautilus.android.client.panel.auth

import kotlinx.coroutines.flow.StateFlow

/** The signed-in state and the ways into and out of it ([DefaultAuthRepository]). */
interface AuthRepository {
    val authState: StateFlow<AuthState>
    /** Restores the stored session at start. */
    suspend fun bootstrap()
    suspend fun login(email: String, password: String)
    suspend fun loginWithGoogle(idToken: String)
    suspend fun prepareAppleLogin(state: String)
    /** Polls until the browser leg of the Apple sign-in under [state] has ended. */
    suspend fun pollAppleLogin(state: String)
    suspend fun logout()
    /** A forced sign-out: the panel no longer accepts the session. */
    suspend fun onAuthExpired()
    suspend fun register(email: String, password: String, emailCode: String?, inviteCode: String?, captchaData: String?)
    suspend fun resetPassword(email: String, emailCode: String, password: String)
}
