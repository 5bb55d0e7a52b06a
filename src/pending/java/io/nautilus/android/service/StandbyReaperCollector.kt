/*
 * Routes values from several service flows to handlers on the VPN service: stopping a standby
 * tunnel, stopping the kernel or posting a notice when the subscription becomes unusable, keeping
 * the foreground notification in step with its model, and hot-swapping the tunnel when the network
 * or settings change. Each instance handles one stream, picked by kind in emit, which casts the
 * emitted value without checking it. Handlers that change the tunnel take service.lifecycleMutex
 * and read coreState again inside it, so a state change between emission and taking the lock is
 * seen. The handlers read and write the service's lastChannel, currentAppliedIpv6 and
 * currentAppliedMode.
 */
package io.nautilus.android.service

import android.Manifest
import android.app.PendingIntent
import android.app.Service
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import io.nautilus.android.client.CoreState
import io.nautilus.android.client.log.AppLogType
import io.nautilus.android.client.net.UnderlayV6State
import io.nautilus.android.client.net.resolveIpv6
import io.nautilus.android.client.panel.subscription.Invalidation
import io.nautilus.android.client.panel.subscription.InvalidationReason
import io.nautilus.android.client.panel.subscription.invalidationCopy
import io.nautilus.android.service.notification.NotifModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.xflash.android.R

/**
 * Flow collectors of [NautilusVpnService]; [kind] selects which stream is handled:
 * 0 standby reaper, 1 subscription unavailable, 2 subscription invalidation,
 * 3 foreground notification model, otherwise network/settings coordination triggers.
 */
class StandbyReaperCollector(
    private val service: NautilusVpnService,
    private val kind: Int,
) : FlowCollector<Any?> {

    constructor(scope: CoroutineScope, service: NautilusVpnService) : this(service, 4)

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> reapStandby(value as Boolean)
            1 -> onUnavailable(value as InvalidationReason?)
            2 -> onInvalidation(value as Invalidation)
            // The emitted value must be a Pair whose second element is a NotifModel; the first
            // element is ignored.
            3 -> onNotifModel((value as Pair<*, *>).second as NotifModel)
            else -> onCoordinationTrigger(value as NautilusVpnService.CoordinationTrigger)
        }
    }

    private suspend fun reapStandby(value: Boolean) {
        // Only false leads to reaping; true returns at once without taking the lock.
        if (value) return
        service.lifecycleMutex.withLock {
            // coreState is checked again under the lock because it may have changed since the
            // value was emitted; a tunnel that is not in Standby is left alone.
            if (service.bus.coreState.value == CoreState.Standby) {
                service.shutdownTunnelLocked()
            }
        }
    }

    private fun onUnavailable(reason: InvalidationReason?) {
        // A null reason means the subscription is usable, so nothing happens.
        if (reason != null) {
            val copy = invalidationCopy(reason, service.watchdog.snapshot.value.data)
            service.appLog.record(
                "info",
                AppLogType.SUB,
                "订阅不可用（" + service.getString(copy.titleRes) + "），停止内核",
            )
            // The stop runs in a launched coroutine, so emit returns without waiting; ATOMIC start
            // keeps a cancellation that arrives before the coroutine starts from skipping
            // stopKernel.
            service.scope.launch(start = CoroutineStart.ATOMIC) {
                service.stopKernel(false)
            }
        }
    }

    private fun onInvalidation(invalidation: Invalidation) {
        val copy = invalidationCopy(invalidation.reason, service.watchdog.snapshot.value.data)
        service.appLog.record(
            "info",
            AppLogType.SUB,
            "订阅状态转为不可用（" + service.getString(copy.titleRes) + "）",
        )
        // The notice is posted only when the invalidation cut off an active connection. On API 33
        // and above it also needs POST_NOTIFICATIONS; below 33 no runtime grant is checked.
        if (invalidation.hadActiveConnection && (Build.VERSION.SDK_INT < 33 ||
                service.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
        ) {
            val manager = NotificationManagerCompat.from(service)
            val controller = service.controller
            val title = service.getString(R.string.svc_invalidation_title)
            val message = service.getString(copy.messageRes, *copy.messageArgs.toTypedArray())
            // Channels are ensured before posting, because on API 26 and above a notification sent
            // to a channel that does not exist is not shown.
            controller.ensureChannels()
            val context = controller.context
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // the notice is then posted with no tap action.
            val contentIntent = if (launchIntent != null) {
                PendingIntent.getActivity(
                    context,
                    2,
                    launchIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
            } else {
                null
            }
            val notification = NotificationCompat.Builder(context, "nautilus-vpn-v2")
                .setSmallIcon(R.drawable.ic_notification_vpn)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setOngoing(false)
                .build()
            // Id 2 differs from id 1, which onNotifModel uses, so this notice never replaces the
            // ongoing notification. setAutoCancel removes it when tapped.
            manager.notify(2, notification)
        }
    }

    private fun onNotifModel(model: NotifModel) {
        val notification = service.controller.buildFrom(model)
        val lastChannel = service.lastChannel
        // There are three cases. A changed channel removes the notification and starts foreground
        // again. The first model starts foreground. The same channel updates in place under id 1,
        // and that update is skipped on API 33+ without the permission.
        if (lastChannel != null && lastChannel != model.channel) {
            // Channel changed: the foreground notification has to be re-posted.
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
            service.startForegroundCompat(notification)
        } else if (lastChannel == null) {
            service.startForegroundCompat(notification)
        } else if (Build.VERSION.SDK_INT < 33 ||
            service.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        ) {
            NotificationManagerCompat.from(service).notify(1, notification)
        }
        // Stored after posting, so the next model is compared with the channel just used; it is
        // null only before the first model.
        service.lastChannel = model.channel
    }

    private suspend fun onCoordinationTrigger(trigger: NautilusVpnService.CoordinationTrigger) {
        val network = NautilusVpnService.CoordinationTrigger.NETWORK
        if (trigger == network) {
            // The reset runs on the IO dispatcher outside the lock. A CancellationException is
            // rethrown so cancelling the collector still works; any other failure is ignored.
            try {
                withContext(Dispatchers.IO) {
                    service.client.resetConnections()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                // Best effort; the hot swap below still runs.
            }
        }
        service.lifecycleMutex.withLock {
            // Only a Running tunnel is hot-swapped; in any other state the trigger is dropped.
            if (service.bus.coreState.value != CoreState.Running) return@withLock
            val snapshot = service.readSnapshotOrFallback()
            val ipv6 = resolveIpv6(
                snapshot.ipv6Mode,
                service.monitor.currentState ?: UnderlayV6State.UNKNOWN,
            )
            val mode = snapshot.routeMode
            // The swap is skipped when both the resolved IPv6 flag and the route mode match the
            // applied values, or when there is no TUN fd. Example: applied ipv6=true, new
            // ipv6=false, same mode, so the swap goes ahead and the IPv6 line is logged.
            if ((ipv6 == service.currentAppliedIpv6 && mode == service.currentAppliedMode) ||
                service.currentTunFd == null
            ) {
                return@withLock
            }
            val overrides = service.buildKernelOverrides(snapshot, ipv6)
            // hotSwapIpv6 receives a lambda that builds a new TUN from this snapshot, plus closeFd
            // for closing descriptors, and reports one of three results.
            val result = service.bringUp.hotSwapIpv6(
                { service.establishTun(snapshot) },
                service::closeFd,
                overrides,
            )
            when (result) {
                TunnelBringUp.HotSwapResult.OK -> {
                    // sameMode is read before currentAppliedMode is overwritten. When both the
                    // mode and IPv6 changed, only the route-mode line is logged.
                    val sameMode = mode == service.currentAppliedMode
                    service.currentAppliedIpv6 = ipv6
                    service.currentAppliedMode = mode
                    val how = if (trigger == network) "随网切换" else "随设置切换"
                    if (!sameMode) {
                        service.appLog.record("info", AppLogType.VPN, "路由模式已" + how + "：" + mode)
                    } else {
                        service.appLog.record(
                            "info",
                            AppLogType.VPN,
                            "IPv6 已" + how + "：" + (if (ipv6) "开" else "关"),
                        )
                    }
                }
                // The applied values stay as they were, so the next trigger that sees the same
                // difference tries the swap again.
                TunnelBringUp.HotSwapResult.TUN_FAILED -> {
                    service.appLog.record(
                        "error",
                        AppLogType.VPN,
                        "IPv6 热切失败：建 TUN 失败（隧道未受影响）",
                    )
                }
                TunnelBringUp.HotSwapResult.RELOAD_FAILED -> {
                    service.appLog.record(
                        "error",
                        AppLogType.VPN,
                        "IPv6 热切 reload 失败，隧道已不可用，主动断开",
                    )
                    // Called while the lock is still held, as in reapStandby.
                    service.shutdownTunnelLocked()
                }
            }
        }
    }
}
