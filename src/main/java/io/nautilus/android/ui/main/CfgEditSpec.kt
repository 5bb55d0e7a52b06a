/*
 * Immutable description of one editable config field; every property except label and kind has a
 * default.
 */
package io.nautilus.android.ui.main

data class CfgEditSpec(
    @JvmField val label: String,
    @JvmField val kind: CfgFieldKind,
    @JvmField val hint: String? = null,
    @JvmField val placeholder: String? = null,
    @JvmField val empty: String = "",
    @JvmField val unit: String = "",
    @JvmField val options: List<CfgOption> = emptyList()
)
