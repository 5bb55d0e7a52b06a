package io.nautilus.android.client.panel.nodes

/**
 * Proxy group state used for node selection: the select group and its
 * members, their delays, the other groups (tags) with their members and the current selection.
 */
data class ProxySnapshot(
    val selectGroup: String?,
    val currentName: String?,
    val members: List<String>,
    val delays: Map<String, Int>,
    val tagGroups: List<TagGroup>,
    val autoSelected: Boolean,
    val resolvedName: String?,
) {
    /**
     * Matching against these names is exact and case-sensitive, so a type spelled differently is
     * not treated as a group.
     */
    companion object {
        /** Proxy type names that denote a group. */
        val GROUP_TYPES: Set<String> = setOf("Selector", "URLTest", "Fallback", "LoadBalance", "Relay")
    }
}
