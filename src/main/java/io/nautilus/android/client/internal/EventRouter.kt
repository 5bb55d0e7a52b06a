package io.nautilus.android.client.internal

import kotlinx.serialization.json.Json

internal object EventRouter {
    /**
     * Extra fields in event payloads are ignored rather than failing decoding.
     */
    val json = Json { ignoreUnknownKeys = true }
}
