/*
 * Holds realtime connection settings decoded with kotlinx.serialization, where absent fields fall
 * back to disabled, https, port 443 and empty strings.
 */
package io.nautilus.android.client.panel.realtime

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serialized key app_key maps onto appKey.
 */
@Serializable
data class RealtimeConfig(
    val enabled: Boolean = false,
    val scheme: String = "https",
    val host: String = "",
    val port: Int = 443,
    @SerialName("app_key") val appKey: String = "",
    val path: String = "",
    val channel: String = "",
)
