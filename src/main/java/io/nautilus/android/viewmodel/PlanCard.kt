package io.nautilus.android.viewmodel

import io.nautilus.android.ui.components.UiText

import java.time.format.DateTimeFormatter

/**
 * One user-owned plan, pre-formatted for the plan card row. Sizes are GiB values labelled
 * as GB; the days-left / expiry / suspension texts are [UiText] so the screen resolves them.
 */
data class PlanCard(
    val planId: Long,
    val planName: String,
    val usedLabel: String,
    val totalLabel: String,
    val pct: Double,
    val daysLeftLabel: UiText,
    val expiresLabel: UiText,
    val nextResetLabel: String,
    val status: PlanStatus,
    val suspensionReason: UiText?,
    val suspensionRecovery: UiText?,
    val showBuyTraffic: Boolean,
    val showRenew: Boolean,
    val showReset: Boolean,
    val showTempTraffic: Boolean,
)

/** `yyyy-MM-dd` local-date formatter for plan expiry rendering. */
val DATE_FMT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

/** Size in GiB rounded to one decimal; whole values are shown without a decimal. */
fun gbLabel(bytes: Long): String {
    /**
     * 1 GiB is 2^30 bytes.
     */
    val gb = bytes / 1_073_741_824.0
    /**
     * Rounds to tenths: 1,610,612,736 bytes → 1.5 → "1.5"; 2,147,483,648 → 2.0 → "2".
     */
    val rounded = (gb * 10).let { kotlin.math.round(it) } / 10.0
    /**
     * %.1f follows the default locale, so the decimal separator may be a comma.
     */
    return if (rounded == rounded.toLong().toDouble()) rounded.toLong().toString() else String.format("%.1f", rounded)
}

/**
 * Builds the web router path for a plan action: `/plan` plus optional `planId` and
 * `scene` query parameters.
 */
fun buildPlanUrl(
    planId: Long?,
    scene: String?,
): String {
    val params = buildList {
        // Zero or negative ids are left out; buildPlanUrl(7, "renew") gives
        // "/plan?planId=7&scene=renew".
        if (planId != null && planId > 0) add("planId=$planId")
        if (scene != null) add("scene=$scene")
    }
    return if (params.isEmpty()) "/plan" else "/plan?${params.joinToString("&")}"
}
