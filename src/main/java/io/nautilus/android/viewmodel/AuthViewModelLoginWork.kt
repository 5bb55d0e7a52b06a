/*
 * Runs the network sign-in for the auth view model and turns its outcome into UI state. The
 * repository call's success or PanelApiException is acted on only while the passed generation
 * still equals model.authFlowGeneration, so a superseded flow never calls onSuccess or overwrites
 * state. On failure, the endpoint-fault flag is recorded before that check, then the exception is
 * mapped to a UiText error. AuthViewModelLogin wraps the same call as a suspend function of
 * CoroutineScope.
 */
package io.nautilus.android.viewmodel

import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.client.panel.auth.DefaultAuthRepository
import io.nautilus.android.ui.components.UiText
import io.nautilus.android.viewmodel.AuthViewModelKt.deviceLimitText
import io.nautilus.android.viewmodel.AuthViewModelKt.isEndpointFault
import io.nautilus.android.viewmodel.AuthViewModelKt.serverMessageOr
import kotlinx.coroutines.CoroutineScope
import org.xflash.android.R

/** `AuthViewModel.login` 的网络登录协程体；错误提示经 [UiText] 映射。 */
suspend fun login(
    model: AuthViewModel,
    email: String,
    password: String,
    generation: Long,
    onSuccess: () -> Unit,
) {
    // Only PanelApiException is caught here; any other throwable propagates out of login.
    var loginFault: PanelApiException? = null
    try {
        (model.repo as DefaultAuthRepository).login(email, password)
    } catch (t: PanelApiException) {
        loginFault = t
    }
    if (loginFault == null) {
        if (generation == model.authFlowGeneration) {
            onSuccess()
            model._state.value = AuthUiState()
        }
        return
    }
    val e = loginFault
    // 记录本次失败是否属于端点故障，供后续决定是否重新解析端点
    model.lastLoginFaultWarrantsReresolve = isEndpointFault(e)
    // A stale failure still updates the re-resolve flag above but shows no error.
    if (generation != model.authFlowGeneration) return
    val error = when (e) {
        is PanelApiException.Network -> UiText.Res(R.string.auth_error_network)
        is PanelApiException.Decode -> UiText.Res(R.string.auth_error_decode)
        is PanelApiException.Server -> when {
            // Status 429 is tested first, so a 429 carrying errorCode "banned" shows the
            // rate-limit text.
            e.status == 429 -> UiText.Res(R.string.auth_rate_limited)
            e.errorCode == "banned" -> UiText.Res(R.string.auth_error_banned)
            // 设备数已达上限：使用专门的设备上限提示
            e.errorCode == "DEVICE_LIMIT_REACHED" -> deviceLimitText(e)
            else -> serverMessageOr(e, R.string.auth_login_failed)
        }
        else -> UiText.Res(R.string.auth_login_failed)
    }
    // Incrementing errorNonce, say from 3 to 4, makes two identical errors in a row unequal
    // states.
    model._state.value = AuthUiState(error = error, errorNonce = model._state.value.errorNonce + 1)
}

/** The login form's sign-in action, launched by [AuthViewModel.login] once the loading flag is raised. */
internal class AuthViewModelLogin(
    private val model: AuthViewModel,
    private val email: String,
    private val password: String,
    private val generation: Long,
    private val onSuccess: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs login in the invoking coroutine; the scope argument is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) = login(model, email, password, generation, onSuccess)
}
