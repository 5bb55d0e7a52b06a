package io.nautilus.android.service.tun

import io.nautilus.android.client.net.Ipv6Mode
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.SettingKeys
import kotlinx.coroutines.flow.first

/**
 * Reads the settings that shape the tunnel, each field from the key it is named after; `lan_filter`
 * on means LAN traffic goes through the VPN (the screen's "LAN traffic through the VPN"). An IPv6
 * mode other than auto, on or off reads as auto, and a blank TLS fingerprint as none.
 */
internal suspend fun DataStoreSettingsStore.readPlatformSnapshot(): PlatformSettingsSnapshot {
    val ipv6 = flow(SettingKeys.ipv6Mode).first()
    return PlatformSettingsSnapshot(
        mtu = flow(SettingKeys.vpnMtu).first(),
        allowBypass = flow(SettingKeys.allowBypassVpn).first(),
        lanThroughVpn = flow(SettingKeys.lanFilter).first(),
        bypassApps = flow(SettingKeys.bypassApps).first(),
        skipCertVerify = flow(SettingKeys.skipTlsVerify).first(),
        forceUdp = flow(SettingKeys.forceUdp).first(),
        ipv6Mode = Ipv6Mode.entries.firstOrNull { it.name.equals(ipv6, ignoreCase = true) } ?: Ipv6Mode.AUTO,
        clientFingerprint = flow(SettingKeys.tlsFingerprint).first().ifBlank { null },
        routeMode = flow(SettingKeys.routeMode).first(),
    )
}
