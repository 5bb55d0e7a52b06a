package io.nautilus.android.client.panel.api

import kotlinx.serialization.json.Json

/** Shared JSON configuration for panel API payloads. */
val PanelJson = Json {
    ignoreUnknownKeys = true
    // Null properties are left out of encoded output, not written as null.
    explicitNulls = false
    encodeDefaults = true
}
