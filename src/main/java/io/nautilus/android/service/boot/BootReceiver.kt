package io.nautilus.android.service.boot

import android.content.Context
import android.content.Intent
import android.net.VpnService
import dagger.hilt.android.AndroidEntryPoint
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.SettingKeys
import io.nautilus.android.service.NautilusVpnService
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Starts the VPN once the device has booted, when "Start on boot" ([SettingKeys.bootStart]) is on
 * and the user has already given the VPN consent: at boot there is no one to ask for it.
 */
@AndroidEntryPoint
class BootReceiver : Hilt_BootReceiver() {
    @Inject lateinit var settings: DataStoreSettingsStore

    override fun onReceive(context: Context, intent: Intent) {
        // Injection happens here, before the settings are read.
        super.onReceive(context, intent)
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        // One small read of the settings file, well within the time a receiver is given.
        val bootStart = runBlocking { settings.flow(SettingKeys.bootStart).first() }
        if (bootStart && VpnService.prepare(context) == null) {
            context.startForegroundService(Intent(context, NautilusVpnService::class.java))
        }
    }
}
