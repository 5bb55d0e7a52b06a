/*
 * Logout and bootstrap are passed straight to the auth repository.
 */
package io.nautilus.android.viewmodel

internal suspend fun AuthViewModel.logout() {
    repo.logout()
}

internal suspend fun AuthViewModel.bootstrap() {
    repo.bootstrap()
}
