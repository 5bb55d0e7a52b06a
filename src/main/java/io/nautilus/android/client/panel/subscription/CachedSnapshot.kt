/*
 * Serializable panel subscription data plus its check time, written under the key checked_at_ms.
 */
package io.nautilus.android.client.panel.subscription

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CachedSnapshot(
    @SerialName("checked_at_ms") val checkedAtMs: Long,
    val data: SubscribeData,
)
