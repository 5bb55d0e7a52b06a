package io.nautilus.android.viewmodel

import io.nautilus.android.client.panel.auth.DefaultAuthRepository
import io.nautilus.android.ui.components.presentation
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

/**
 * Shared coroutine body for two view models, selected by `kind`:
 * 0 = re-fetch the account's devices, 1 = poll a pending Apple login.
 * (The rule-provider update it also held is in ProvidersViewModelUpdateProviderLambda.kt.)
 */
internal class AccountViewModelRetryDevicesLambda(
    private val kind: Int,
    private val accountModel: AccountViewModel? = null,
    private val authModel: io.nautilus.android.viewmodel.AuthViewModel? = null,
    private val key: String = "",
    private val startedAt: Long = 0L,
) {
    suspend fun run() {
        when (kind) {
            0 -> {
                val model = accountModel!!
                val started = System.currentTimeMillis()
                val state = model.fetchDevices()
                // Keep the loading state visible for at least 600 ms.
                val remaining = 600L - (System.currentTimeMillis() - started)
                // If the fetch took over 600 ms, remaining goes negative and no wait happens. For
                // example, a 250 ms fetch waits another 350 ms.
                delay(if (remaining > 0) remaining else 0)
                // The new state is published only after the wait, so the loading state covers the
                // whole 600 ms.
                model._devices.value = state
                if (state is DevicesUiState.Error) {
                    model._events.tryEmit(state.fault.presentation().message)
                }
            }
            1 -> {
                val model = authModel!!
                val impl = model._state
                // Failures are swallowed; only a still-current auth flow gets its state reset.
                try {
                    (model.repo as DefaultAuthRepository).pollAppleLogin(key)
                    model.clearAppleResume()
                    // startedAt holds the authFlowGeneration from launch. A mismatch means a newer
                    // flow started, and its state must not be wiped.
                    if (startedAt == model.authFlowGeneration) {
                        impl.value = AuthUiState()
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    model.clearAppleResume()
                    if (startedAt == model.authFlowGeneration) {
                        impl.value = AuthUiState()
                    }
                }
            }
        }
    }
}

/** Reloads the devices for the retry button; the caller has marked the error as retrying. */
internal suspend fun retryDevices(model: AccountViewModel) =
    AccountViewModelRetryDevicesLambda(0, accountModel = model).run()

/** Resumes polling the Apple sign-in under [state], begun by the auth flow [generation]. */
internal suspend fun AuthViewModel.pollAppleLogin(state: String, generation: Long) =
    AccountViewModelRetryDevicesLambda(1, authModel = this, key = state, startedAt = generation).run()
