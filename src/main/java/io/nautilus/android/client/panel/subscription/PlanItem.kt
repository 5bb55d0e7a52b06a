package io.nautilus.android.client.panel.subscription

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 一条订阅套餐,`price_types` 为其定价列表。
 */
@Serializable
data class PlanItem(
    val id: Long = 0,
    val name: String = "",
    val content: String? = null,
    @SerialName("price_types") val priceTypes: List<PriceType> = emptyList(),
)
