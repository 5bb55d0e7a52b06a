package io.nautilus.android.service.tun

import io.nautilus.android.client.net.Ipv6Mode

/**
 * Immutable copy of every user-facing setting that can change the
 * effective VPN config.
 */
internal data class PlatformSettingsSnapshot(
    val mtu: Int,
    val allowBypass: Boolean,
    val lanThroughVpn: Boolean,
    val bypassApps: Set<String>,
    val skipCertVerify: Boolean,
    val forceUdp: Boolean,
    val ipv6Mode: Ipv6Mode,
    val clientFingerprint: String?,
    val routeMode: String,
)
