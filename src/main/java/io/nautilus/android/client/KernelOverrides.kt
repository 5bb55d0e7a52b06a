/*
 * Bundles kernel settings with defaults: MTU 1500, certificate checks kept, UDP not forced, mode
 * "rule", and no prepended rules.
 */
package io.nautilus.android.client

data class KernelOverrides(
    val mtu: Int = 1500,
    val skipCertVerify: Boolean = false,
    val forceUdp: Boolean = false,
    val ipv6: Boolean? = null,
    val clientFingerprint: String? = null,
    val rulesPrepend: List<RuleInfo> = emptyList(),
    val mode: String = "rule",
)
