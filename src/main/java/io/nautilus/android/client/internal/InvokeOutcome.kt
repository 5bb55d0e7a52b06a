package io.nautilus.android.client.internal

import kotlinx.serialization.json.JsonObject

/** Result of a single invoke, delivered through [InvokeResultRegistry]. */
internal data class InvokeOutcome(
    val code: Int,
    val message: String?,
    val data: JsonObject?,
)
