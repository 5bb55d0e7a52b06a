package io.nautilus.android.viewmodel

import io.nautilus.android.client.ffi.Envelope
import io.nautilus.android.client.ffi.NautilusFfi
import io.nautilus.android.client.internal.InvokeOutcome
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.client.panel.auth.DefaultAuthRepository
import io.nautilus.android.ui.components.UiText
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import org.xflash.android.R

/** `AuthViewModel.login` 的网络登录协程体；错误提示经 [UiText] 映射。 */
suspend fun login(
    model: AuthViewModel,
    email: String,
    password: String,
    generation: Long,
    onSuccess: () -> Unit,
) {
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
    // The endpoint flag is set before this check, so even a stale attempt's failure counts toward
    // re-resolving.
    if (generation != model.authFlowGeneration) return
    val error = when (e) {
        is PanelApiException.Network -> UiText.Res(R.string.auth_error_network)
        is PanelApiException.Decode -> UiText.Res(R.string.auth_error_decode)
        is PanelApiException.Server -> when {
            // Status 429 is checked first, so rate limiting wins over any error code.
            e.status == 429 -> UiText.Res(R.string.auth_rate_limited)
            e.errorCode == "banned" -> UiText.Res(R.string.auth_error_banned)
            // 设备数已达上限：使用专门的设备上限提示
            e.errorCode == "DEVICE_LIMIT_REACHED" -> deviceLimitText(e)
            else -> e.serverMessageOr(R.string.auth_login_failed)
        }
    }
    // Bumping the nonce makes a repeat of the same error still register as a new event.
    model._state.value = AuthUiState(error = error, errorNonce = model._state.value.errorNonce + 1)
}

// 先登记结果槽，再经 FFI 提交调用，并在超时内等待结果回填
suspend fun RealNautilusClient.invokeWithTimeout(
    method: String,
    params: Map<String, Any?>,
    timeoutMs: Long,
): JsonObject {
    val id = "iv-${invokeIdSeq.incrementAndGet()}"
    val slot = CompletableDeferred<InvokeOutcome>()
    // Register the slot before calling native code, so a result delivered right after acceptance
    // already has a slot to fill.
    invokeResults.pending[id] = slot
    try {
        val reqBytes = buildInvokeRequest(id, method, params)
        val acceptCode = Envelope.codeOf(NautilusFfi.nativeInvoke(reqBytes))
        // Only code 0 counts as accepted, as in awaitInvoke; any other code throws before waiting.
        check(acceptCode == 0) { "invoke $method not accepted (code=$acceptCode)" }
        // A timeout throws TimeoutCancellationException; the finally block still removes the slot.
        val outcome = withTimeout(timeoutMs) { slot.await() }
        if (outcome.code != 0) {
            val msg = outcome.message?.let { ", $it" } ?: ""
            error("invoke $method failed (code=${outcome.code}$msg)")
        }
        // A successful call with no data returns an empty object, never null.
        return outcome.data ?: JsonObject(emptyMap())
    } finally {
        // Runs on success, failure, rejection and timeout, so no id stays in the pending map;
        // cancelling an already completed slot does nothing.
        invokeResults.pending.remove(id)?.cancel()
    }
}
