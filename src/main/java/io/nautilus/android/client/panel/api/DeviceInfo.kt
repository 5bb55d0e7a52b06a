/*
 * Holds one device record decoded from JSON via kotlinx.serialization, mapping snake_case keys to
 * properties.
 */
package io.nautilus.android.client.panel.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only device_uuid is required; absent keys decode to null, or false for is_current.
 */
@Serializable
data class DeviceInfo(
    @SerialName("device_uuid") val deviceUuid: String,
    val name: String? = null,
    val platform: String? = null,
    val os: String? = null,
    @SerialName("app_version") val appVersion: String? = null,
    @SerialName("last_ip") val lastIp: String? = null,
    @SerialName("last_seen_at") val lastSeenAt: Long? = null,
    @SerialName("created_at") val createdAt: Long? = null,
    @SerialName("is_current") val isCurrent: Boolean = false,
)
