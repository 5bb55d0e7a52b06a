/*
 * Fills an empty node list with one card whose icon, title, hint and optional action are all
 * chosen by whether the search query is non-empty. With a query it shows search wording and a
 * clear button; with no query it shows the globe icon and the empty-list wording.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.nautilus.android.ui.components.EmptyState
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.viewmodel.NodesViewModel
import org.xflash.android.R

// Shown when the node list is empty, either because nothing matches the query or there are no nodes.
@Composable
internal fun LazyItemScope.EmptyNodesCard(
    query: String,
    colors: NautilusColors,
    model: NodesViewModel,
    queryState: MutableState<String>,
) {
    XCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        // All three choices test the same condition, so icon, title and hint always switch
        // together.
        val icon = if (query.isNotEmpty()) XIcons.search else XIcons.globe
        val title = if (query.isNotEmpty()) {
            stringResource(R.string.nodes_no_match)
        } else {
            stringResource(R.string.nodes_empty_none)
        }
        val hint = if (query.isNotEmpty()) {
            stringResource(R.string.nodes_no_match_hint)
        } else {
            stringResource(R.string.nodes_empty_hint)
        }
        // The action content is non-null only while a query is typed; ClearQueryButton receives
        // the MutableState that holds the query.
        EmptyState(
            icon = icon,
            title = title,
            message = hint,
            content = if (query.isNotEmpty()) {
                { ClearQueryButton(colors = colors, model = model, query = queryState) }
            } else {
                null
            },
        )
    }
}
