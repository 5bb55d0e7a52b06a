package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.ui.components.SectionLabel
import io.nautilus.android.ui.components.UiText
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.resolve
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.RoutingViewModel
import org.xflash.android.R

/**
 * Per-app routing: the launchable apps with their icons, a search over label and package, and a
 * switch per app that adds it to or takes it out of the bypass list, which the VPN leaves out at its
 * next start. What the view model tells (saved, removed, save failed, uninstalled apps dropped) goes
 * to [onMessage].
 */
@Composable
fun RoutingScreen(
    onMessage: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    model: RoutingViewModel = hiltViewModel(),
) {
    val c = LocalNautilusColors.current
    val context = LocalContext.current
    val apps by model.apps.collectAsStateWithLifecycle()
    val loading by model.loading.collectAsStateWithLifecycle()
    val query by model.query.collectAsStateWithLifecycle()
    val filteredState = model.filtered.collectAsStateWithLifecycle()
    val bypassState = model.bypass.collectAsStateWithLifecycle()

    LaunchedEffect(model) {
        model.events.collect { event ->
            when (event) {
                is UiText -> onMessage(event.resolve(context))
                is RoutingViewModel.Event.PathsOrphaned ->
                    onMessage(context.resources.getQuantityString(R.plurals.routing_paths_orphaned_fmt, event.count, event.count))
            }
        }
    }

    LazyColumn(modifier.fillMaxSize()) {
        item { CfgHeader(stringResource(R.string.routing_title), onBack) }
        item {
            Text(
                stringResource(R.string.routing_desc),
                modifier = Modifier.fillMaxWidth().padding(start = 22.dp, end = 22.dp, bottom = 10.dp),
                color = c.fg3,
                fontSize = 11.sp,
                lineHeight = 16.sp,
            )
        }
        item { SearchBox(query, model::setQuery, { model.setQuery("") }) }
        // While loading, one placeholder stands in for the count and the rows.
        if (loading) {
            item {
                Box(Modifier.fillMaxWidth().padding(vertical = 48.dp), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.common_loading), color = c.fg3, fontSize = 12.5.sp, fontFamily = NautilusFonts.mono)
                }
            }
        } else {
            item {
                // A blank query shows only how many are selected; a search also shows how many match.
                val label = if (query.isBlank()) {
                    stringResource(R.string.routing_count_selected_fmt, bypassState.value.size)
                } else {
                    stringResource(R.string.routing_count_filtered_fmt, filteredState.value.size, apps.size, bypassState.value.size)
                }
                SectionLabel(label)
            }
            val list = filteredState.value
            if (list.isEmpty()) {
                // An empty list still gets a card, so a message shows instead of a blank gap.
                item {
                    XCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                        Box(Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) {
                            Text(
                                stringResource(if (apps.isEmpty()) R.string.routing_empty_none else R.string.routing_empty_no_match),
                                color = c.fg3,
                                fontSize = 12.5.sp,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
            } else {
                val row = AppRowItemContent(list, model, filteredState, bypassState)
                items(list.size, key = { list[it].pkg }, contentType = { "app" }) { index -> row(this, index) }
            }
        }
        item { Spacer(Modifier.height(24.dp)) }
    }
}

/**
 * The search field of the routing and rules lists: a search icon, the [query] (a hint while it is
 * empty) and, once something is typed, a clear button. The keyboard's search key hides the keyboard.
 */
@Composable
fun SearchBox(query: String, onQueryChange: (String) -> Unit, onClear: () -> Unit, modifier: Modifier = Modifier) {
    val c = LocalNautilusColors.current
    val keyboard = LocalSoftwareKeyboardController.current
    val focus = LocalFocusManager.current
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 10.dp).clip(shape).background(c.bg3)
            .border(1.dp, c.line1, shape).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(XIcons.search, contentDescription = null, modifier = Modifier.size(14.dp), tint = c.fg3)
        Spacer(Modifier.width(8.dp))
        BasicTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f),
            textStyle = TextStyle(color = c.fg0, fontSize = 12.sp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { keyboard?.hide(); focus.clearFocus() }),
            singleLine = true,
            cursorBrush = SolidColor(c.accent),
            decorationBox = { field ->
                Box {
                    if (query.isEmpty()) Text(stringResource(R.string.sub_rules_search_hint), color = c.fg3, fontSize = 12.sp)
                    field()
                }
            },
        )
        if (query.isNotEmpty()) {
            Icon(
                XIcons.x,
                contentDescription = stringResource(R.string.sub_rules_clear),
                modifier = Modifier.minimumInteractiveComponentSize().size(14.dp).tappable(onClick = onClear),
                tint = c.fg3,
            )
        }
    }
}
