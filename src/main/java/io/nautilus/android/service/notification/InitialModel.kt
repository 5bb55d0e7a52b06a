package io.nautilus.android.service.notification

import org.xflash.android.R

/**
 * The foreground notification for [state]: what the tunnel is doing and the Stop action, and while
 * it runs, the uptime counted from [connectedSinceMs]. The model that follows the notification
 * settings (live speed, timer, hidden channel) is not built yet, so every state uses the normal
 * channel.
 */
internal fun initialModel(state: NotifyState, connectedSinceMs: Long? = null): NotifModel {
    val textRes = when (state) {
        NotifyState.CONNECTING -> R.string.svc_notif_connecting
        NotifyState.STANDBY -> R.string.svc_notif_standby
        NotifyState.RUNNING -> R.string.svc_notif_running
    }
    return NotifModel(NotifChannelKind.NORMAL, textRes, emptyList(), true, connectedSinceMs != null, connectedSinceMs)
}
