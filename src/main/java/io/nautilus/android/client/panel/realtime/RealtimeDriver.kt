/*
 * Drives a realtime push client from three state flows and routes what it pushes. Each call to
 * begin launches three coroutines in the given scope. The first combines auth, foreground and core
 * state to start or stop the client, and the running flag remembers which call was last made. The
 * second reacts to each change in push connectivity by waking the watchdog and asking it for an
 * unforced refresh. The third passes each pushed action to consumeAction, which turns it into
 * watchdog, sync, account-refresh or logout calls.
 */
package io.nautilus.android.client.panel.realtime

import io.nautilus.android.client.CoreState
import io.nautilus.android.client.log.AppLog
import io.nautilus.android.client.log.AppLogType
import io.nautilus.android.client.panel.auth.AuthState
import io.nautilus.android.client.panel.subscription.DefaultAvailabilityWatchdog
import io.nautilus.android.client.panel.subscription.ProcessForegroundSource
import io.nautilus.android.client.panel.subscription.SubscriptionSync

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * 推送驱动器。按 [authState] + 前台状态 + [coreState] 决定推送通道的启停。
 *
 * 是否连推送通道 = 「已登录」AND「(处于前台 OR 核心在跑/启动态)」。
 *
 * 每条处理单独 `try/catch`（分类记 [AppLogType.SUB]）：取消照常外抛，其余异常吞掉以保活收集循环，并写进日志缓冲。
 */
class RealtimeDriver(
    private val client: RealtimeClient,
    private val watchdog: DefaultAvailabilityWatchdog,
    private val sync: SubscriptionSync,
    private val authState: StateFlow<AuthState>,
    private val foregroundSource: ProcessForegroundSource,
    private val coreState: StateFlow<CoreState>,
    private val scope: CoroutineScope,
    private val onUserInfoRefresh: suspend () -> Unit,
    private val localDeviceUuid: suspend () -> String?,
    private val forceLocalLogout: suspend () -> Unit,
    private val appLog: AppLog,
) {
    /**
     * Only this driver's collector changes this flag, and only after start or stop returns
     * normally. If start throws, the flag stays false, so a later emission with shouldRun true
     * tries to start again.
     */
    private var running = false

    fun begin() {
        scope.launch {
            combine(authState, foregroundSource.foreground, coreState) { auth, foreground, core ->
                Triple(auth, foreground, core)
            }.collect { (auth, foreground, core) ->
                try {
                    // For example, Authenticated in the background with core Running gives true.
                    // Authenticated in the background with core in any other state gives false, so
                    // moving to the background while the core is idle stops the client.
                    val shouldRun = auth == AuthState.Authenticated &&
                        (foreground || core is CoreState.Running || core is CoreState.Starting)
                    // Emissions that keep the same decision make no client call. An example is a
                    // foreground toggle while the core is Running.
                    if (shouldRun && !running) {
                        client.start(scope)
                        running = true
                    } else if (!shouldRun && running) {
                        client.stop()
                        running = false
                    }
                } catch (e: CancellationException) {
                    // 结构化并发：取消必须外抛不得吞掉，否则取消链断裂。
                    throw e
                } catch (e: Exception) {
                    appLog.record("error", AppLogType.SUB, "推送驱动异常（存活窗口切换）：${e.message}")
                }
            }
        }

        // drop(1) skips the flow's first value, so the log line and refresh run only on later
        // values.
        scope.launch {
            // 跳过初始值，只处理连/断翻转。
            client.pushConnected.drop(1).collect { connected ->
                appLog.record("info", AppLogType.SUB, if (connected) "推送通道已连接" else "推送通道已断开，回落轮询")
                try {
                    // trySend never suspends. If the signal cannot be accepted, its failure result
                    // is ignored and the refresh below still runs.
                    watchdog.wakeSignal.trySend(Unit)
                    watchdog.refresh(false)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    appLog.record("error", AppLogType.SUB, "推送驱动异常（推送态翻转处理）：${e.message}")
                }
            }
        }

        scope.launch {
            client.actions.collect { value ->
                if (value == RealtimeAction.RefreshSubscribe.INSTANCE) {
                    // This logging runs before the try block. A SessionRevoked action gets no info
                    // line here.
                    appLog.record("info", AppLogType.SUB, "收到订阅变更推送，正在刷新")
                } else if (value == RealtimeAction.RefreshUserInfo.INSTANCE) {
                    appLog.record("info", AppLogType.SUB, "收到钱包变更推送，刷新账户信息")
                }
                try {
                    consumeAction(
                        action = value,
                        watchdog = watchdog,
                        sync = { sync.refresh(it) },
                        onUserInfoRefresh = onUserInfoRefresh,
                        localDeviceUuid = localDeviceUuid,
                        forceLocalLogout = forceLocalLogout,
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // 吞掉以保活收集循环，并写进日志缓冲。
                    appLog.record("error", AppLogType.SUB, "推送驱动异常（消费推送动作）：${e.message}")
                }
            }
        }
    }
}

/**
 * What the app does on one pushed action. A plan change has the watchdog check the plan at once
 * and the sync fetch the config (forced, so a sync held back by an earlier 402 fetches too); it
 * and a wallet change also refresh the account info. A revoked session ends the local one only
 * when it names this device. The socket's own actions never reach here.
 */
suspend fun consumeAction(
    action: RealtimeAction,
    watchdog: DefaultAvailabilityWatchdog,
    sync: suspend (force: Boolean) -> Unit,
    onUserInfoRefresh: suspend () -> Unit,
    localDeviceUuid: suspend () -> String?,
    forceLocalLogout: suspend () -> Unit,
) {
    when (action) {
        // The three steps run in order: a forced watchdog check, a forced sync, then account info.
        // If one step throws, the rest are skipped, and begin's collector logs the error.
        RealtimeAction.RefreshSubscribe.INSTANCE -> {
            watchdog.refresh(force = true)
            sync(true)
            onUserInfoRefresh()
        }
        // A wallet change touches neither the watchdog nor the sync.
        RealtimeAction.RefreshUserInfo.INSTANCE -> onUserInfoRefresh()
        is RealtimeAction.SessionRevoked -> if (action.deviceUuid == localDeviceUuid()) forceLocalLogout()
    }
}
