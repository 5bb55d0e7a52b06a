package io.nautilus.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.nautilus.android.client.settings.SettingKeys
import io.nautilus.android.service.notification.NotificationSettings
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * Indexes 0 to 5 each run one long-lived task, and any other index starts the tunnel.
 */
internal suspend fun NautilusVpnService.onStartCommandTask(taskIndex: Int) {
    when (taskIndex) {
        0 -> startStandby()
        1 -> {
            // Emits nothing until both flows have emitted, and an unchanged pair is not passed on.
            combine(watchdog.snapshot, bus.coreState) { snapshot, coreState ->
                snapshot to coreState
            }.distinctUntilChanged().collect {
                ensureStandbyReaper(it)
            }
        }
        2 -> {
            // Every tag is passed on, including repeats.
            watchdog.invalidations.collect { tag ->
                ensureStandbyReaper(tag)
            }
        }
        3 -> {
            // Re-emitting identical settings does not trigger the reaper check.
            val notificationSettings = combine(
                settingsStore.flow(SettingKeys.statusbarSpeed),
                settingsStore.flow(SettingKeys.notifTimer),
                settingsStore.flow(SettingKeys.hideNotif),
                settingsStore.flow(SettingKeys.a11yMode),
            ) { statusbarSpeed, notifTimer, hideNotif, a11yMode ->
                NotificationSettings(statusbarSpeed, notifTimer, hideNotif, a11yMode)
            }.distinctUntilChanged()
            // Emits whether the screen is on; only the latest value is kept.
            val screenOn = callbackFlow {
                val receiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        // Only SCREEN_OFF maps to false, so SCREEN_ON yields true.
                        trySend(intent.action != Intent.ACTION_SCREEN_OFF)
                    }
                }
                registerReceiver(
                    receiver,
                    IntentFilter().apply {
                        addAction(Intent.ACTION_SCREEN_ON)
                        addAction(Intent.ACTION_SCREEN_OFF)
                    },
                )
                // Seeds a value so the combine below is not held back until the first screen
                // broadcast.
                trySend(true)
                // Keeps the receiver registered until the collector is cancelled.
                awaitClose { unregisterReceiver(receiver) }
            }.conflate()
            combine(
                notifyState,
                notificationSettings,
                screenOn,
                localeTagFlow,
            ) { state, settings, interactive, localeTag ->
                listOf(state, settings, interactive, localeTag)
            }.flatMapLatest { inputs ->
                flowOf(inputs)
            }.distinctUntilChanged { old, new -> old == new }.collect {
                ensureStandbyReaper(it)
            }
        }
        4 -> {
            combine(authRepository.authState, bus.coreState) { authState, coreState ->
                authState to coreState
            }.distinctUntilChanged().collect {
                ensureStandbyReaper(it)
            }
        }
        5 -> {
            foregroundSource.foreground.collect { foreground ->
                ensureStandbyReaper(foreground)
            }
        }
        else -> startTunnel()
    }
}
