package io.nautilus.android.client.panel.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only email has no default, so a response without it fails to decode.
 */
@Serializable
data class UserInfo(
    val email: String,
    @SerialName("plan_name") val planName: String? = null,
    @SerialName("expired_at") val expiredAt: Long? = null,
    val balance: Int? = null,
    @SerialName("commission_balance") val commissionBalance: Int? = null,
    /** Traffic used and allowed, in bytes, for the account screen's plan row; 0 when the panel leaves them out. */
    @SerialName("used_traffic_bytes") val usedTrafficBytes: Long = 0,
    @SerialName("total_traffic_bytes") val totalTrafficBytes: Long = 0,
)
