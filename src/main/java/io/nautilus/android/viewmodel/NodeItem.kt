package io.nautilus.android.viewmodel

/** One node row in the nodes list. */
data class NodeItem(
    val name: String,
    val tag: String,
    val delayMs: Int?,
    val isCurrent: Boolean,
    val testing: Boolean,
    val multiplier: Double?,
    val tested: Boolean,
    val tags: List<String>,
)
