package io.nautilus.android.viewmodel

import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.panel.subscription.AvailabilitySnapshot
import io.nautilus.android.ui.components.UiText
import java.time.Instant
import java.time.ZoneId
import org.xflash.android.R

/** What the Subscription tab shows of the account's plan. */
sealed interface PlanUiState {
    /** The panel has not answered yet. */
    data object Loading : PlanUiState

    /** The panel says the account has no plan. */
    data object NoSubscription : PlanUiState

    /** The panel could not be asked and no answer is known; [lastFault] tells why. */
    data class Unknown(val lastFault: AppFault?) : PlanUiState

    /** The plan; [stale] when the last poll failed and this is the answer before it. */
    data class Loaded(val card: PlanCard, val stale: Boolean) : PlanUiState
}

/** The plan's state on its card; the first of suspended, expired and used up wins. */
enum class PlanStatus { Ok, Expired, Depleted, Suspended }

/** A one-off message of the Subscription tab, for a snackbar. */
data class PlanEvent(val message: UiText)

/**
 * The plan as the watchdog's last answer tells it, at [nowMs]. The panel gives times in epoch
 * seconds and `reset_day` as the days left until the traffic is reset.
 */
fun AvailabilitySnapshot.toPlanUiState(nowMs: Long): PlanUiState {
    val data = data ?: return if (lastFault == null) PlanUiState.Loading else PlanUiState.Unknown(lastFault)
    val plan = data.plan ?: return PlanUiState.NoSubscription
    val status = when {
        data.isSuspend -> PlanStatus.Suspended
        data.isExpired -> PlanStatus.Expired
        data.isTrafficDepleted -> PlanStatus.Depleted
        else -> PlanStatus.Ok
    }
    val used = data.u + data.d
    val total = data.quotaBytes + data.tempQuotaBytes
    val expiresAtMs = data.expiredAt?.let { it * 1000L }
    // Whole days rounded up, so a plan ending later today still has 1 day left.
    val daysLeft = expiresAtMs?.let { ((it - nowMs + DAY_MS - 1) / DAY_MS).coerceAtLeast(0L).toInt() }
    val card = PlanCard(
        planId = plan.id,
        planName = plan.name,
        usedLabel = gbLabel(used),
        totalLabel = gbLabel(total) + " GB",
        pct = if (total > 0) used * 100.0 / total else 0.0,
        daysLeftLabel = daysLeft?.let { UiText.Plural(R.plurals.sub_days_left_fmt, it, listOf(it)) }
            ?: UiText.Raw("∞"),
        expiresLabel = expiresAtMs?.let { UiText.Raw(dateLabel(it)) } ?: UiText.Res(R.string.sub_expiry_never),
        nextResetLabel = data.resetDay?.let { dateLabel(nowMs + it * DAY_MS) } ?: "—",
        status = status,
        suspensionReason = data.suspendType?.takeIf { data.isSuspend }
            ?.let { UiText.Res(R.string.sub_suspend_type_fmt, listOf(it)) },
        suspensionRecovery = data.recoveryAt?.takeIf { data.isSuspend }
            ?.let { UiText.Res(R.string.sub_suspend_recovery_fmt, listOf(dateLabel(it * 1000L))) },
        // Traffic is bought when it is used up; time is renewed otherwise, unless suspended.
        showBuyTraffic = status == PlanStatus.Depleted,
        showRenew = status != PlanStatus.Suspended,
        showReset = status == PlanStatus.Depleted,
        showTempTraffic = status == PlanStatus.Depleted,
    )
    return PlanUiState.Loaded(card, stale = lastFault != null)
}

/** The local date of [epochMs], as [DATE_FMT] writes it. */
private fun dateLabel(epochMs: Long): String =
    DATE_FMT.format(Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault()).toLocalDate())

private const val DAY_MS = 86_400_000L
