package io.nautilus.android.client.panel.subscription

import io.nautilus.android.client.fault.AppFault

/**
 * All three fields may be null, so an empty snapshot is representable.
 */
data class AvailabilitySnapshot(
    val data: SubscribeData?,
    val lastCheckedAtMs: Long?,
    val lastFault: AppFault?,
)
