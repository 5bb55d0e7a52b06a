package io.nautilus.android.client.panel.nodes

/**
 * A parsed node entry: its name, tag and optional rate [multiplier].
 */
internal data class ParsedNode(
    val name: String,
    val tag: String,
    val multiplier: Double?,
)
