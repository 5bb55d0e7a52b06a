/*
 * The nodes screen is in one of three states: loading, empty with a reason, or ready with its
 * items, running and selection flags, test progress, the best node and tag counts.
 */
package io.nautilus.android.viewmodel

sealed interface NodesUiState {
    data object Loading : NodesUiState
    data class Empty(val reason: EmptyReason) : NodesUiState
    data class Ready(
        val items: List<NodeItem>,
        val running: Boolean,
        val autoSelected: Boolean,
        val currentName: String?,
        val testingAll: Boolean,
        val total: Int,
        val best: NodeItem?,
        val anyTested: Boolean,
        val tagGroups: List<TagGroupCount>,
        val activeTag: String?,
    ) : NodesUiState
}
