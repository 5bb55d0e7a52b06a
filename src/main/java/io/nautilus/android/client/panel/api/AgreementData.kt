/*
 * Serializable holder pairing an agreement's text with its locale.
 */
package io.nautilus.android.client.panel.api

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when either field is missing.
 */
@Serializable
data class AgreementData(
    val content: String = "",
    val locale: String = ""
)
