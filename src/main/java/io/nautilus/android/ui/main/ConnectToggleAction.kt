/*
 * Connect/disconnect toggle handler. When idle, it runs the subscription watchdog precheck, which
 * either requests VPN permission directly or opens a confirm dialog. When connected or connecting,
 * it calls onDisconnect instead. The precheck decision picks one of three paths. On the blocking
 * path, confirmSpec is filled with strings that invalidationCopy builds from the reason and the
 * snapshot data.
 */
package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.panel.subscription.InvalidationReason
import io.nautilus.android.client.panel.subscription.invalidationCopy
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.viewmodel.SubscriptionGateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.xflash.android.R

internal class ConnectToggleAction(
    private val uiState: MutableState<AndroidUiState>,
    private val onDisconnect: () -> Unit,
    private val subscriptionGateViewModel: SubscriptionGateViewModel,
    private val onRequestVpnPermission: () -> Unit,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val detailPage: MutableState<String?>,
    private val route: MutableState<String>,
    private val confirmSpec: MutableState<ConfirmSpec?>
) : () -> Unit {
    override fun invoke() {
        // 未连接且不在连接中：先做订阅预检；否则走断开。
        val mdl = subscriptionGateViewModel
        val ui = uiState.value
        if (!ui.connected && !ui.connecting) {
            // A null reason counts the same as ok. Only a non-null reason other than Unconfirmed
            // blocks the connection, so the later reason!! cannot be null.
            val decision = mdl.watchdog.precheck()
            when {
                decision.ok || decision.reason == null -> onRequestVpnPermission()
                decision.reason == InvalidationReason.Unconfirmed -> {
                    // Unconfirmed：提示后直接放行连接。
                    nautilusAppNotify(coroutineScope, snackbarHostState,
                        context.getString(R.string.shell_sub_unconfirmed_pass))
                    // passConfirm is launched on the view model's scope and is not awaited;
                    // onRequestVpnPermission is called right after the launch.
                    mdl.viewModelScope.launch { mdl.passConfirm() }
                    onRequestVpnPermission()
                }
                else -> {
                    // invalidationCopy supplies title, message, and call-to-action resource ids
                    // plus message format args, which are spread into getString.
                    val copy = invalidationCopy(
                        decision.reason!!,
                        mdl.watchdog.snapshot.value.data
                    )
                    // Setting confirmSpec makes NautilusAppOverlays show the ConfirmDialog. Its
                    // onConfirm uses classId 6, which clears detailPage and sets route to "sub".
                    confirmSpec.value = ConfirmSpec(
                        title = context.getString(copy.titleRes),
                        text = context.getString(copy.messageRes, *copy.messageArgs.toTypedArray()),
                        confirm = context.getString(copy.ctaRes),
                        cancel = context.getString(R.string.common_cancel),
                        // 确认后切到 sub 页。
                        onConfirm = RouteResetAction(detailPage, route, 6),
                        destructive = false,
                    )
                }
            }
        } else {
            // 已连接时先标记断开中。
            uiState.value = if (ui.connected) ui.copy(disconnecting = true) else ui
            // In the connecting-only case, uiState is left unchanged, but onDisconnect is still
            // called; disconnecting is set before onDisconnect runs.
            onDisconnect()
        }
    }
}
