/*
 * Turns a settings snapshot into a TunPlan: it clamps the MTU, and for IPv4 either routes
 * everything or splits the address space into the fewest aligned CIDR blocks that avoid the LAN
 * exclusions. IPv6 gets a single default route unless it is explicitly disabled.
 */
@file:JvmName("TunPlanKt")

package io.nautilus.android.service.tun

/** CIDRs excluded from the tun routes unless LAN traffic goes through the VPN. */
private val DEFAULT_LAN_EXCLUSIONS: List<LongRange> =
    listOf(
        10 * 16777216L..11 * 16777216L - 1,
        172 * 16777216L + 16 * 65536L..172 * 16777216L + 32 * 65536L - 1,
        192 * 16777216L + 168 * 65536L..192 * 16777216L + 168 * 65536L + 65536L - 1,
        169 * 16777216L + 254 * 65536L..169 * 16777216L + 254 * 65536L + 65536L - 1,
    )

private const val IPV6_ALL_ADDRESSES: String = "::"

private val IPV6_DEFAULT_ROUTE: List<Cidr> = listOf(Cidr(IPV6_ALL_ADDRESSES, 0))

internal fun planTun(
    snapshot: PlatformSettingsSnapshot,
    ipv6: Boolean?,
): TunPlan {
    // A null value counts as enabled; only an explicit false turns IPv6 off.
    val enableIpv6 = ipv6 != false
    // Accepts 576 through 9000 inclusive; for example, 9001 falls back to 1500.
    val mtu = snapshot.mtu.takeIf { it in 576 until 9001 }
        ?: 1500
    val routes: List<Cidr> =
        if (snapshot.lanThroughVpn) {
            listOf(Cidr("0.0.0.0", 0))
        } else {
            // Sorting is needed because the prefix search takes the first range starting at or
            // after the cursor as the nearest exclusion.
            DEFAULT_LAN_EXCLUSIONS
                .sortedBy { it.first }
                .let { exclusions ->
                    val allowed = mutableListOf<Cidr>()
                    var cursor = 0L
                    val maxValue = (1L shl 32) - 1
                    while (cursor <= maxValue) {
                        if (exclusions.any { cursor in it }) {
                            // Jumps past the end of the excluded range that contains the cursor.
                            cursor = exclusions.first { cursor in it }.last + 1
                            continue
                        }
                        val prefix =
                            (0 until 32)
                                .firstOrNull { candidate ->
                                    val block = 1L shl (32 - candidate)
                                    // Block must be aligned at `cursor` and fit
                                    // entirely before the next exclusion starts
                                    // (or end-of-space).
                                    cursor % block == 0L &&
                                        cursor + block <= maxValue + 1 &&
                                        cursor + block <= (exclusions.firstOrNull { it.first >= cursor }?.first ?: (maxValue + 1))
                                } ?: 32
                        val ip = "${(cursor shr 24) and 0xFF}.${(cursor shr 16) and 0xFF}.${(cursor shr 8) and 0xFF}.${cursor and 0xFF}"
                        allowed += Cidr(ip, prefix)
                        // Advances by the block size, so the next route starts right after this
                        // one.
                        cursor += 1L shl (32 - prefix)
                    }
                    allowed
                }
        }
    val routes6 = if (!enableIpv6) emptyList() else IPV6_DEFAULT_ROUTE
    return TunPlan(
        mtu = mtu,
        allowBypass = snapshot.allowBypass,
        routes = routes,
        routes6 = routes6,
        disallowedApps = snapshot.bypassApps,
        ipv6 = enableIpv6,
    )
}
