/*
 * Decodes a JSON result in which status defaults to pending, and tokens and their expiry
 * timestamps stay null when the keys are absent.
 */
package io.nautilus.android.client.panel.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppleResultData(
    val status: String = "pending",
    @SerialName("access_token") val accessToken: String? = null,
    @SerialName("access_expired_ts") val accessExpiredTs: Long? = null,
    @SerialName("refresh_token") val refreshToken: String? = null,
    @SerialName("refresh_expired_ts") val refreshExpiredTs: Long? = null,
)
