package io.nautilus.android.client.panel.api

import io.nautilus.android.client.panel.PanelEndpoints

/**
 * Base-URL provider backed by an OSS-hosted list of panel URLs; [invoke]
 * hands the list URL (or null when blank) to [PanelEndpoints] for resolution.
 */
internal object PanelBaseUrlProvider : suspend () -> String {
    /**
     * A blank list URL reaches PanelEndpoints.resolve as null rather than as an empty string.
     */
    override suspend fun invoke(): String =
        PanelEndpoints.resolve("https://panel-urls.example/android/urls.txt".ifBlank { null })
}
