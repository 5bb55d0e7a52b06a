/*
 * Carries one rule provider's read-only description; updatedAt stays an unparsed string.
 */
package io.nautilus.android.client

data class RuleProviderInfo(
    val name: String,
    val behavior: String,
    val ruleCount: Int,
    val updatedAt: String,
    val vehicleType: String,
)
