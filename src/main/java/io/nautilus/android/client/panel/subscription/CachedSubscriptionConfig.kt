/*
 * Keeps fetched subscription YAML with its fetch time and sha256 string.
 */
package io.nautilus.android.client.panel.subscription

data class CachedSubscriptionConfig(
    val fetchedAtMs: Long,
    val yaml: String,
    val sha256: String,
) {
    /**
     * Mixes yaml, then fetchedAtMs, then sha256, multiplying by 31 between each.
     */
    override fun hashCode(): Int =
        (yaml.hashCode() * 31 + fetchedAtMs.hashCode()) * 31 + sha256.hashCode()

    override fun toString(): String =
        "CachedSubscriptionConfig(yaml=$yaml, fetchedAtMs=$fetchedAtMs, sha256=$sha256)"
}
