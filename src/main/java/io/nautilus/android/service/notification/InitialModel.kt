package io.nautilus.android.service.notification

import io.nautilus.android.client.Traffic
import io.nautilus.android.ui.components.fmtSpeed
import org.xflash.android.R

/**
 * The foreground notification posted before any setting is read (the first CONNECTING post, which
 * must not wait): the normal channel, the state's text and the Stop action.
 */
internal fun initialModel(state: NotifyState): NotifModel =
    resolveNotifModel(state, null, NotificationSettings(false, false, false, false), false, null)

/**
 * Whether the notification shows the live speed, and so follows each traffic sample: while the
 * tunnel runs, the status-bar speed is on, the screen is on and accessibility mode (whose screen
 * readers would read out every change) is off.
 */
internal fun needsLiveSpeed(state: NotifyState, settings: NotificationSettings, screenOn: Boolean): Boolean =
    state == NotifyState.RUNNING && settings.statusbarSpeed && !settings.a11yMode && screenOn

/**
 * The foreground notification for [state] as [settings] have it: on the minimal channel when it is
 * hidden; the live speed from [traffic] in place of the state's text when [needsLiveSpeed]; the
 * connected time, counted from [connectedSinceMs], when the timer is on and the tunnel runs; and the
 * Stop action.
 */
internal fun resolveNotifModel(
    state: NotifyState,
    traffic: Traffic?,
    settings: NotificationSettings,
    screenOn: Boolean,
    connectedSinceMs: Long?,
): NotifModel {
    val channel = if (settings.hideNotif) NotifChannelKind.MINIMAL else NotifChannelKind.NORMAL
    val speed = traffic?.takeIf { needsLiveSpeed(state, settings, screenOn) }
    val textRes = when {
        speed != null -> R.string.svc_notif_speed_fmt
        state == NotifyState.CONNECTING -> R.string.svc_notif_connecting
        state == NotifyState.STANDBY -> R.string.svc_notif_standby
        else -> R.string.svc_notif_running
    }
    val textArgs = if (speed != null) listOf(fmtSpeed(speed.downBps.toDouble()), fmtSpeed(speed.upBps.toDouble())) else emptyList()
    val timer = state == NotifyState.RUNNING && settings.notifTimer && connectedSinceMs != null
    return NotifModel(channel, textRes, textArgs, true, timer, if (timer) connectedSinceMs else null)
}
