package io.nautilus.android.service.tun

/**
 * Parameters for building the VPN tun interface: MTU, bypass flag,
 * IPv4 and IPv6 routes, disallowed apps and whether IPv6 is enabled.
 */
internal data class TunPlan(
    val mtu: Int,
    val allowBypass: Boolean,
    val routes: List<Cidr>,
    val routes6: List<Cidr>,
    val disallowedApps: Set<String>,
    val ipv6: Boolean,
)
