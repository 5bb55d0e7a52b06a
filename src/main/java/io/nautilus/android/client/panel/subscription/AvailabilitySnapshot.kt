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

/**
 * What the snapshot allows. Once the panel has answered, its flags decide: `is_available`, else the
 * first of no plan, suspended, expired, traffic used up, or another reason. Before any answer it is
 * [SubscriptionAccess.Unchecked], or [SubscriptionAccess.Unconfirmed] when the poll failed.
 */
fun AvailabilitySnapshot.subscriptionAccess(): SubscriptionAccess {
    val flags = data ?: return if (lastFault == null) SubscriptionAccess.Unchecked.INSTANCE else SubscriptionAccess.Unconfirmed.INSTANCE
    if (flags.isAvailable) return SubscriptionAccess.Available.INSTANCE
    return SubscriptionAccess.ConfirmedUnavailable(
        when {
            flags.plan == null -> InvalidationReason.NoSubscription
            flags.isSuspend -> InvalidationReason.Suspended
            flags.isExpired -> InvalidationReason.Expired
            flags.isTrafficDepleted -> InvalidationReason.TrafficDepleted
            else -> InvalidationReason.Other
        },
    )
}

/** The reason when access is confirmed lost, otherwise null. */
fun SubscriptionAccess.confirmedUnavailableReason(): InvalidationReason? =
    (this as? SubscriptionAccess.ConfirmedUnavailable)?.reason
