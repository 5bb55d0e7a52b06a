/*
 * Logout button handler that does not log out by itself. It builds a destructive ConfirmSpec and
 * stores it in confirmSpec, where the shared dialog host shows it. The real work happens only on
 * confirm, in LogoutConfirmAction, which receives the UI state, the disconnect callback, the auth
 * model and the navigation state.
 */
package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.viewmodel.AuthViewModel
import org.xflash.android.R

internal class LogoutRequestAction(
    private val context: Context,
    private val uiState: MutableState<AndroidUiState>,
    private val onDisconnect: () -> Unit,
    private val authModel: AuthViewModel,
    private val detailPage: MutableState<String?>,
    private val route: MutableState<String>,
    private val confirmSpec: MutableState<ConfirmSpec?>
) : () -> Unit {
    override fun invoke() {
        // 退出登录确认框；提示文案按是否已连接 / 连接中区分。
        val spec = ConfirmSpec(
            title = context.getString(R.string.shell_logout_title),
            text = if (!uiState.value.connected && !uiState.value.connecting)
                context.getString(R.string.shell_logout_msg_idle)
            else
                context.getString(R.string.shell_logout_msg_connected),
            confirm = context.getString(R.string.shell_logout_confirm),
            cancel = context.getString(R.string.common_cancel),
            onConfirm = LogoutConfirmAction(uiState, onDisconnect, authModel, detailPage, route),
            destructive = true,
        )
        // The message is chosen once, at click time, from connected and connecting. If the
        // connection state changes while the dialog is open, the shown message stays the same.
        confirmSpec.value = spec
    }
}
