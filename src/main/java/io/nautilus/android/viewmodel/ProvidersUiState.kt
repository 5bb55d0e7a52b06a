package io.nautilus.android.viewmodel

import io.nautilus.android.client.RuleInfo
import io.nautilus.android.client.panel.subscription.InvalidationReason
import io.nautilus.android.ui.components.UiText
import org.xflash.android.R

/**
 * Read-only snapshot of the provider-screen state.
 *
 * @property providers Rule providers in the running config, with their file sizes.
 * @property rules Rules of the running config.
 * @property geoFiles State of every geo file.
 * @property updatingAll True while the bulk "Update everything" flow is in flight.
 * @property progress Step index + total while [updatingAll]
 *   is true; `null` when no progress is known.
 * @property progressLabel UiText describing which step is
 *   currently executing; null when none is known.
 * @property loaded True once the provider state has been loaded.
 * @property subscriptionReason Non-null when the providers
 *   subscription is unavailable, carrying the reason.
 * @property kernelReady True when the kernel is ready.
 */
data class ProvidersUiState(
    val providers: List<RuleProviderRow>,
    val rules: List<RuleInfo>,
    val geoFiles: List<GeoFileUiRow>,
    val updatingAll: Boolean,
    val progress: Pair<Int, Int>?,
    val progressLabel: UiText?,
    val loaded: Boolean,
    val subscriptionReason: InvalidationReason?,
    val kernelReady: Boolean,
) {
    /**
     * Built once in the companion, so every copied state that points at the geo step reuses this
     * one value instead of building a new one. The argument list is empty, so the string resource
     * is resolved with no format arguments.
     */
    companion object {
        /**
         * Label for the geo-file step of the bulk update.
         */
        val GEO_STEP = UiText.Res(R.string.providers_geo_step, emptyArray<Any>().toList())
    }
}
