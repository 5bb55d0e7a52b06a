package io.nautilus.android.client.panel.subscription

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Parsed subscription payload. Every field is optional: missing flags default to false,
 * missing counters to 0 and missing nullable values to null.
 */
@Serializable
data class SubscribeData(
    val plan: PlanItem? = null,
    @SerialName("reset_day") val resetDay: Int? = null,
    @SerialName("is_available") val isAvailable: Boolean = false,
    @SerialName("is_traffic_depleted") val isTrafficDepleted: Boolean = false,
    @SerialName("is_expired") val isExpired: Boolean = false,
    @SerialName("is_suspend") val isSuspend: Boolean = false,
    @SerialName("suspend_type") val suspendType: Long? = null,
    @SerialName("recovery_at") val recoveryAt: Long? = null,
    @SerialName("expired_at") val expiredAt: Long? = null,
    val u: Long = 0L,
    val d: Long = 0L,
    @SerialName("quota_bytes") val quotaBytes: Long = 0L,
    @SerialName("temp_quota_bytes") val tempQuotaBytes: Long = 0L,
)
