/*
 * Holds an access token and a refresh token, each paired with its own expiry timestamp.
 */
package io.nautilus.android.client.panel.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized field names are the snake_case names given by SerialName.
 */
@Serializable
data class AuthSession(
    @SerialName(value = "access_token") val accessToken: String,
    @SerialName(value = "access_expired_ts") val accessExpiredTs: Long,
    @SerialName(value = "refresh_token") val refreshToken: String,
    @SerialName(value = "refresh_expired_ts") val refreshExpiredTs: Long,
)
