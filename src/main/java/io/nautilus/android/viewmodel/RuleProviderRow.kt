/*
 * Pairs a rule provider's info with its size in bytes, which may be null, and a flag for whether
 * it is updating.
 */
package io.nautilus.android.viewmodel

import io.nautilus.android.client.RuleProviderInfo

data class RuleProviderRow(
    val info: RuleProviderInfo,
    val sizeBytes: Long?,
    val updating: Boolean,
)
