package io.nautilus.android.client.panel.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so items missing a name or display_rate still decode.
 */
@Serializable
data class ServerListItem(
    val name: String = "",
    /**
     * Rate multiplier reported by the panel for this server. Decoded by
     * [DisplayRateSerializer]; null when the panel doesn't send one.
     */
    @SerialName("display_rate")
    @Serializable(with = DisplayRateSerializer::class)
    val displayRate: Double? = null,
)
