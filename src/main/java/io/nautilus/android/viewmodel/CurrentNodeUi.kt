package io.nautilus.android.viewmodel

import java.util.ArrayList

/** Dashboard current node chip model. */
data class CurrentNodeUi(
    val displayName: String,
    val regionCode: String?,
    val multiplier: Double?,
    val auto: Boolean,
    val delayMs: Int?,
    val tags: ArrayList<String>,
)
