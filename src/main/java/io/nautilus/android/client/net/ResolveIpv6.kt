package io.nautilus.android.client.net

/**
 * Whether the tunnel carries IPv6: ON and OFF say so; AUTO follows the network under the VPN, and
 * keeps IPv6 on while that network's IPv6 is not known yet.
 */
fun resolveIpv6(mode: Ipv6Mode, underlay: UnderlayV6State): Boolean = when (mode) {
    Ipv6Mode.ON -> true
    Ipv6Mode.OFF -> false
    Ipv6Mode.AUTO -> underlay != UnderlayV6State.NONE
}
