/*
 * Builds the nodes screen's lazy list from the current NodesUiState. Loading adds a loading row
 * only while loadingState is true, and Empty adds a single row built from the state and onRetry.
 * Ready adds the header, the search field, optional tag chips and the status, then either an
 * empty-hint row or one keyed row per node followed by a separator. Every path ends with the
 * shared end spacer. Of its captured states, this class reads only uiState and loadingState
 * itself; the rest are handed to child contents.
 */
package io.nautilus.android.ui.main

import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.`SaversKt$$ExternalSyntheticLambda5`
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.viewmodel.NodeItem
import io.nautilus.android.viewmodel.NodesUiState
import io.nautilus.android.viewmodel.NodesViewModel

class NodesLazyContent(
    private val ready: NodesUiState.Ready?,
    private val items: List<NodeItem>,
    private val uiState: MutableState<NodesUiState>,
    private val loadingState: State<Boolean>,
    private val colors: NautilusColors,
    private val onRetry: () -> Unit,
    private val showHeader: Boolean,
    private val viewModel: NodesViewModel,
    private val keyboardController: SoftwareKeyboardController?,
    private val focusOwner: FocusOwner,
    private val queryState: MutableState<String>,
    private val selectedTagState: MutableState<String>,
    private val expandState: MutableState<String>,
    private val showStatus: Boolean,
    private val selectedNode: NodeItem,
    private val emptyHint: String,
    private val animation: InfiniteTransition.TransitionAnimationState<*, *>
) : Function1<LazyListIntervalContent, Unit> {
    override fun invoke(content: LazyListIntervalContent) {
        // uiState is read once, so every branch below sees the same state for this pass.
        val state = uiState.value
        val isLoading = state == NodesUiState.Loading
        if (isLoading) {
            // While loading with loadingState false, no row is added and only the end spacer
            // follows.
            if (loadingState.value) {
                content.item(
                    key = null,
                    contentType = null,
                    content = ComposableLambdaImpl(
                        key = 1806709747,
                        tracked = true,
                        block = NodesItemContent(colors, 0)
                    )
                )
            }
        } else {
            if (state is NodesUiState.Empty) {
                content.item(
                    key = null,
                    contentType = null,
                    content = ComposableLambdaImpl(
                        key = 1905047169,
                        tracked = true,
                        block = LogsScreenItemContent(9, state, onRetry)
                    )
                )
            } else {
                // Any state other than Loading, Empty or Ready throws here, so a NodesUiState
                // subtype with no branch fails at runtime.
                if (state !is NodesUiState.Ready) {
                    throw NoWhenBranchMatchedException()
                }
                // Every Ready state gets the header and search field first, ahead of the optional
                // tag row, so these two always sit at the top of the list.
                content.item(
                    key = null,
                    contentType = null,
                    content = ComposableLambdaImpl(
                        key = -2135530720,
                        tracked = true,
                        block = NodesHeaderContent(colors, ready, items, showHeader, viewModel)
                    )
                )
                content.item(
                    key = null,
                    contentType = null,
                    content = ComposableLambdaImpl(
                        key = 165119511,
                        tracked = true,
                        block = SearchFieldContent(
                            colors,
                            viewModel,
                            keyboardController,
                            focusOwner,
                            queryState,
                            selectedTagState,
                            expandState
                        )
                    )
                )
                // Tag groups come from the captured ready value, not from state. A null ready or a
                // null list becomes an empty list, which hides the tag row.
                var tagGroups: List<Any?>? = if (ready != null)
                    ready.tagGroups else null
                if (tagGroups == null) {
                    tagGroups = emptyList<Any?>()
                }
                val activeTag = if (ready != null)
                    ready.activeTag else null
                // For example, a Ready with no tag groups yields header, search, status and then
                // the rows, one item fewer than with tags.
                if (!tagGroups.isEmpty()) {
                    content.item(
                        key = null,
                        contentType = null,
                        content = ComposableLambdaImpl(
                            key = 669929787,
                            tracked = true,
                            block = NodesTagsContent(colors, ready, items, activeTag, viewModel, tagGroups)
                        )
                    )
                }
                content.item(
                    key = null,
                    contentType = null,
                    content = ComposableLambdaImpl(
                        key = 174890072,
                        tracked = true,
                        block = NodesStatusContent(showStatus, colors, viewModel, selectedNode, ready)
                    )
                )
                // An empty items list shows the hint row, with queryState passed to it, and skips
                // both the node rows and the separator.
                if (items.isEmpty()) {
                    content.item(
                        key = null,
                        contentType = null,
                        content = ComposableLambdaImpl(
                            key = -1026795150,
                            tracked = true,
                            block = NodesEmptyContent(emptyHint, colors, viewModel, queryState, 0)
                        )
                    )
                } else {
                    // One keyed row per node
                    val nodeKey = `SaversKt$$ExternalSyntheticLambda5`(20)
                    // items feeds the key lambda (together with nodeKey), the content-type lambda
                    // and the row lambda, so keys and row bodies index the same list. With 3
                    // nodes, this adds 3 rows and then the separator.
                    val size = items.size
                    content.items(
                        size,
                        `Latch$await$2$2`(8, nodeKey, items),
                        NodeItemsContentType(0, items),
                        ComposableLambdaImpl(
                            key = 2039820996,
                            tracked = true,
                            block = NodeItemsRowContent(items, items, viewModel, animation)
                        )
                    )
                    content.item(
                        key = null,
                        contentType = null,
                        content = itemSeparator
                    )
                }
            }
        }
        // This is added after every branch, including loading with no visible row, so the list
        // always ends with the spacer.
        content.item(
            key = null,
            contentType = null,
            content = endSpacer
        )
    }
}
