package io.nautilus.android.client.panel.subscription

import androidx.annotation.StringRes
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.xflash.android.R

/** What a lost subscription reads on screen and in the log: a title, a message with its arguments, and the action. */
data class InvalidationCopy(
    @StringRes val titleRes: Int,
    @StringRes val messageRes: Int,
    val messageArgs: List<Any>,
    @StringRes val ctaRes: Int,
)

/**
 * The texts for [reason], with what the panel last said ([gateJson]) where the message names it: a suspended
 * plan says when it is restored, if the panel gave a date.
 */
fun invalidationCopy(reason: InvalidationReason, gateJson: SubscribeData?): InvalidationCopy = when (reason) {
    InvalidationReason.NoSubscription -> InvalidationCopy(R.string.sub_no_sub_title, R.string.sub_no_sub_message, emptyList(), R.string.sub_go_purchase)
    InvalidationReason.Expired -> InvalidationCopy(R.string.sub_status_expired, R.string.sub_hint_renew, emptyList(), R.string.sub_cta_renew)
    InvalidationReason.TrafficDepleted -> InvalidationCopy(R.string.sub_status_depleted, R.string.sub_hint_refill, emptyList(), R.string.sub_cta_buy_traffic)
    InvalidationReason.Suspended -> when (val recoveryAt = gateJson?.recoveryAt) {
        null -> InvalidationCopy(R.string.sub_suspend_title, R.string.sub_hint_suspended, emptyList(), R.string.fault_action_view_subscription)
        else -> InvalidationCopy(
            R.string.sub_suspend_title,
            R.string.sub_suspend_recovery_fmt,
            listOf(DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(recoveryAt))),
            R.string.fault_action_view_subscription,
        )
    }
    InvalidationReason.Other, InvalidationReason.Unconfirmed ->
        InvalidationCopy(R.string.sub_unknown_title, R.string.sub_unknown_message, emptyList(), R.string.fault_action_view_subscription)
}
