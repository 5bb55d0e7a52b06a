/*
 * Fills the routing screen's LazyColumn in a fixed order. It adds a tools header, a nodes header
 * and an app configuration row, then either a loading item or an account header. After the account
 * header comes the empty-list card or one row per entry in items. It ends with a trailing item.
 * The selected, expanded, items and query states are handed to the item lambdas, so they can read
 * and change the same state that decides which items appear on the next pass.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.`SaversKt$$ExternalSyntheticLambda5`
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.viewmodel.RoutingViewModel

class RoutingContentLambda(
    private val onBack: () -> Unit,
    private val colors: NautilusColors,
    private val model: RoutingViewModel,
    private val controller: SoftwareKeyboardController?,
    private val owner: FocusOwner,
    private val selected: MutableState<*>,
    private val loading: MutableState<Boolean>,
    private val expanded: MutableState<*>,
    private val items: MutableState<List<*>>,
    private val query: MutableState<*>,
) : Function1<LazyListIntervalContent, Unit> {
    override fun invoke(LazyColumn: LazyListIntervalContent) {
        LazyColumn.item(content = ComposableLambdaImpl(-878152728, true, ToolsHeaderLambda(8, onBack)))

        LazyColumn.item(content = ComposableLambdaImpl(228547857, true, NodesHeaderLambda(colors, 2)))

        LazyColumn.item(
            content = ComposableLambdaImpl(-445518928, true, CfgAppLambda(colors, model, controller, owner, selected))
        )

        // While loading is true, only the loading item is added between the configuration row and
        // the trailing item; the account header and list rows are left out.
        if (loading.value) {
            LazyColumn.item(content = connsLambda1)
        } else {
            LazyColumn.item(
                content = ComposableLambdaImpl(-1844180028, true, AccountHeaderLambda(selected, expanded, items, query, 4))
            )

            // An empty items list adds a single kind-0 RoutingBoxLambda card instead of rows. That
            // card reads the query state to choose its message.
            if (items.value.isEmpty()) {
                LazyColumn.item(content = ComposableLambdaImpl(480560201, true, RoutingBoxLambda(colors, query, 0)))
            } else {
                // The list is read once, so the count, keys, content types and row content are all
                // built from the same snapshot. A later change to items affects only the next
                // pass.
                val list = items.value
                val keyOf = `SaversKt$$ExternalSyntheticLambda5`(21)
                val size = list.size
                val keyAt = `Latch$await$2$2`(10, keyOf, list)
                val contentTypeAt = NodesItemsIndexedContentType(3, list)
                val itemContent = NodesItemsIndexedItemContent(list, model, items, expanded)
                LazyColumn.items(size, keyAt, contentTypeAt, ComposableLambdaImpl(2039820996, true, itemContent))
            }
        }

        LazyColumn.item(content = connsLambda2)
    }
}
