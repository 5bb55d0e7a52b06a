package io.nautilus.android.ui.main

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.panel.subscription.SyncInterval
import io.nautilus.android.client.panel.subscription.SyncState
import io.nautilus.android.ui.components.ASegmented
import io.nautilus.android.ui.components.CardTone
import io.nautilus.android.ui.components.EmptyState
import io.nautilus.android.ui.components.FaultEmptyState
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.relativeTimeLabel
import io.nautilus.android.ui.components.resolve
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.EmptyReason
import io.nautilus.android.viewmodel.NodeItem
import io.nautilus.android.viewmodel.NodesUiState
import io.nautilus.android.viewmodel.NodesViewModel
import io.nautilus.android.viewmodel.SortMode
import io.nautilus.android.viewmodel.SubscriptionSyncViewModel
import io.nautilus.android.viewmodel.TagGroupCount
import kotlinx.coroutines.launch
import org.xflash.android.R

/**
 * The nodes tab: the subscription's nodes (the core's proxies with the panel's rates) with search,
 * sort and tag filter, the auto entry, a row a node to select or test, and the subscription sync
 * card. The view model's notices go to [onNavigate] (the shell shows them as snackbars);
 * [routeSetter] opens the subscription tab from the unavailable-subscription notice.
 */
@Composable
fun NodesScreen(
    onNavigate: (String) -> Unit,
    routeSetter: () -> Unit,
    modifier: Modifier = Modifier,
    model: NodesViewModel = hiltViewModel(),
    syncVm: SubscriptionSyncViewModel = hiltViewModel(),
) {
    val c = LocalNautilusColors.current
    val context = LocalContext.current
    val state by model.state.collectAsStateWithLifecycle()
    val sync by syncVm.state.collectAsStateWithLifecycle()
    val interval by syncVm.interval.collectAsStateWithLifecycle()
    // The view model keeps the query and the sort across visits; the field and the menu start from them.
    val queryState = remember { mutableStateOf(model.query) }
    val sortState = remember { mutableStateOf(model.sort) }
    val sortMenu = remember { mutableStateOf(false) }
    // One turn every 900 ms, shared by the rows under test.
    val pingAngle = rememberInfiniteTransition(label = "ping").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing)),
        label = "pingAngle",
    )

    LaunchedEffect(model) { model.events.collect { onNavigate(it.resolve(context)) } }

    val lastSyncText = sync.lastSyncAtMs?.let { relativeTimeLabel(it) } ?: stringResource(R.string.sub_never_synced)
    val intervalKey = when (interval) {
        SyncInterval.Manual -> "manual"
        SyncInterval.OneHour -> "1h"
        SyncInterval.SixHours -> "6h"
        SyncInterval.Daily -> "24h"
    }

    LazyColumn(modifier.fillMaxSize()) {
        when (val s = state) {
            NodesUiState.Loading -> item {
                Box(Modifier.fillMaxWidth().padding(vertical = 48.dp), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.common_loading), color = c.fg3, fontSize = 12.5.sp, fontFamily = NautilusFonts.mono)
                }
            }
            is NodesUiState.Empty -> item { NodesEmptyReason(s.reason, routeSetter) }
            is NodesUiState.Ready -> {
                item { NodesHeaderContent(c, s, s.items, s.testingAll, model) }
                item { SearchFieldContent(c, model, queryState, sortState, sortMenu) }
                if (s.tagGroups.isNotEmpty()) item { NodesTagsContent(c, s.activeTag, model, s.tagGroups) }
                item { AutoNodeCard(s.autoSelected, c, model, s.best, s) }
                if (s.items.isEmpty()) {
                    item { EmptyNodesCard(queryState.value, c, model, queryState) }
                } else {
                    val rows = NodeRowItemContent(s.items, s.items, model, pingAngle)
                    items(s.items.size, key = { s.items[it].name }) { rows(this, it) }
                }
            }
        }
        // Keyed, so the card stays in view while the list above it reloads after a sync.
        item(key = "sync") { SubscriptionSyncCard(c, sync is SyncState.Syncing, syncVm, lastSyncText, intervalKey) }
        item { Spacer(Modifier.height(24.dp)) }
    }
}

/**
 * Why there is no list: no config yet (it is being fetched), a config without nodes, or a
 * subscription that cannot be used, whose notice opens the subscription tab through [onOpenSubscription].
 */
@Composable
private fun NodesEmptyReason(reason: EmptyReason, onOpenSubscription: () -> Unit) {
    if (reason is EmptyReason.SubscriptionUnavailable) {
        FaultEmptyState(AppFault.SubscriptionUnavailable, onOpenSubscription)
    } else {
        val title = if (reason == EmptyReason.NoConfig.INSTANCE) R.string.nodes_empty_fetching else R.string.nodes_empty_none
        EmptyState(XIcons.globe, stringResource(title))
    }
}

/**
 * The list's header: the title, the node count ("shown of total" while a search or a tag hides some)
 * and the test-all button, whose bolt turns while [testing].
 */
@Composable
fun NodesHeaderContent(colors: NautilusColors, ready: NodesUiState.Ready?, items: List<NodeItem>, testing: Boolean, model: NodesViewModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(R.string.nodes_title), color = colors.fg0, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        val total = ready?.total ?: items.size
        val count = if (items.size != total) {
            pluralStringResource(R.plurals.nodes_count_filtered, total, items.size, total)
        } else {
            pluralStringResource(R.plurals.nodes_count, total, total)
        }
        Text(count, color = colors.fg3, fontSize = 11.sp, fontFamily = NautilusFonts.mono)
        Spacer(Modifier.weight(1f))
        // One turn every 700 ms; read only while testing, so an idle bolt rests at 0.
        val spin = rememberInfiniteTransition(label = "boltSpin").animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(700, easing = LinearEasing)),
            label = "boltRotate",
        )
        Row(
            modifier = Modifier
                .heightIn(min = 36.dp)
                .clip(RoundedCornerShape(50))
                .background(if (testing) colors.accentSoft else colors.surfaceInset)
                .border(1.dp, if (testing) colors.accent else colors.line2, RoundedCornerShape(50))
                .tappable(onClick = NodesViewModelAction(model, 0))
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                XIcons.bolt,
                contentDescription = null,
                modifier = Modifier.size(13.dp).rotate(if (testing) spin.value else 0f),
                tint = if (testing) colors.accent else colors.fg1,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                stringResource(if (testing) R.string.nodes_testing else R.string.nodes_test_all),
                color = if (testing) colors.accent else colors.fg1,
                fontSize = 12.5.sp,
            )
        }
    }
}

/**
 * The search field over the list (typing filters by name, protocol and tag) with its clear button,
 * and the sort menu beside it.
 */
@Composable
fun SearchFieldContent(
    colors: NautilusColors,
    model: NodesViewModel,
    queryState: MutableState<String>,
    sortState: MutableState<SortMode>,
    sortMenu: MutableState<Boolean>,
) {
    val keyboard = LocalSoftwareKeyboardController.current
    val focus = LocalFocusManager.current
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(shape)
                .background(colors.inputBg)
                .border(1.dp, colors.inputBd, shape)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(XIcons.search, contentDescription = null, modifier = Modifier.size(14.dp), tint = colors.fg3)
            Spacer(Modifier.width(8.dp))
            Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                if (queryState.value.isEmpty()) {
                    Text(stringResource(R.string.nodes_search_hint), color = colors.fg3, fontSize = 13.sp)
                }
                BasicTextField(
                    value = queryState.value,
                    onValueChange = {
                        queryState.value = it
                        model.query = it
                        model.publish()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    textStyle = TextStyle(color = colors.fg0, fontSize = 13.sp),
                    cursorBrush = SolidColor(colors.accent),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = {
                        keyboard?.hide()
                        focus.clearFocus()
                    }),
                )
            }
            if (queryState.value.isNotEmpty()) {
                Icon(
                    XIcons.x,
                    contentDescription = stringResource(R.string.nodes_clear_search),
                    modifier = Modifier.size(22.dp).clip(RoundedCornerShape(50)).tappable(onClick = ClearSearchAction(model, queryState, 1)).padding(4.dp),
                    tint = colors.fg3,
                )
            }
        }
        val options = listOf(
            SortMode.DEFAULT to R.string.nodes_sort_default,
            SortMode.DELAY_ASC to R.string.nodes_sort_delay,
            SortMode.NAME_ASC to R.string.nodes_sort_name,
        ).map { (mode, label) -> NodesSortOption(mode, label, mode == sortState.value, mode != SortMode.DEFAULT) }
        Box {
            Row(
                modifier = Modifier
                    .height(40.dp)
                    .clip(shape)
                    .background(colors.surfaceInset)
                    .border(1.dp, colors.line2, shape)
                    .tappable { sortMenu.value = true }
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(options.first { it.selected }.labelRes), color = colors.fg1, fontSize = 12.5.sp)
                Spacer(Modifier.width(4.dp))
                Icon(XIcons.chevronDown, contentDescription = null, modifier = Modifier.size(12.dp), tint = colors.fg3)
            }
            DropdownMenu(expanded = sortMenu.value, onDismissRequest = { sortMenu.value = false }) {
                for (option in options) {
                    DropdownMenuItem(
                        text = { Text(stringResource(option.labelRes), color = if (option.selected) colors.accent else colors.fg1) },
                        onClick = {
                            // The model sorts before it publishes, then the menu closes.
                            sortState.value = option.mode
                            model.sort = option.mode
                            model.publish()
                            sortMenu.value = false
                        },
                        leadingIcon = if (option.showsAscending) {
                            { Icon(XIcons.arrowUp, contentDescription = null, modifier = Modifier.size(12.dp), tint = colors.fg3) }
                        } else {
                            null
                        },
                        trailingIcon = if (option.selected) {
                            { Icon(XIcons.check, contentDescription = null, modifier = Modifier.size(12.dp), tint = colors.accent) }
                        } else {
                            null
                        },
                    )
                }
            }
        }
    }
}

/**
 * The tag filter: "all", then one chip a tag of the core's with its node count. A tap on a tag
 * filters the list by it, a tap on the active one (or on "all") lifts the filter.
 */
@Composable
fun NodesTagsContent(colors: NautilusColors, activeTag: String?, model: NodesViewModel, tagGroups: List<TagGroupCount>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        TagFilterChip(colors, stringResource(R.string.nodes_tag_all), null, activeTag == null, NodesViewModelAction(model, 1))
        for (group in tagGroups) {
            TagFilterChip(colors, group.name, group.count, activeTag == group.name) {
                model.activeTag = if (activeTag != group.name) group.name else null
                model.publish()
            }
        }
    }
}

/** One chip of the tag filter, like the log level chips: a check and accent colours while [selected]. */
@Composable
private fun TagFilterChip(colors: NautilusColors, label: String, count: Int?, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(50)
    Row(
        modifier = Modifier
            .heightIn(min = 34.dp)
            .clip(shape)
            .background(if (selected) colors.accentSoft else colors.bg3)
            .border(1.dp, if (selected) colors.accent else colors.line2, shape)
            .tappable(onClick = onClick)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (selected) {
            Icon(XIcons.check, contentDescription = null, modifier = Modifier.size(11.dp), tint = colors.accent)
            Spacer(Modifier.width(5.dp))
        }
        Text(
            label,
            color = if (selected) colors.accent else colors.fg2,
            fontSize = 11.5.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
        )
        if (count != null) {
            Spacer(Modifier.width(5.dp))
            Text(count.toString(), color = colors.fg3, fontSize = 10.5.sp, fontFamily = NautilusFonts.mono)
        }
    }
}

/**
 * The subscription sync card: when the config was last fetched ([lastSyncText]) with the sync-now
 * button, which spins while [syncing], and the auto-sync interval picker ([selectedInterval] is a
 * key of [SyncIntervalOptions]).
 */
@Composable
fun SubscriptionSyncCard(
    colors: NautilusColors,
    syncing: Boolean,
    model: SubscriptionSyncViewModel,
    lastSyncText: String,
    selectedInterval: String,
) {
    XCard(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 14.dp, end = 16.dp),
        tone = CardTone.Inset,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.sub_last_sync_title), color = colors.fg0, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                Text(
                    lastSyncText,
                    modifier = Modifier.padding(top = 2.dp),
                    color = colors.fg3,
                    fontSize = 10.sp,
                    fontFamily = NautilusFonts.mono,
                )
            }
            // One turn every 900 ms, read only while syncing.
            val spin = rememberInfiniteTransition(label = "syncSpin").animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing)),
                label = "syncRotate",
            )
            Row(
                modifier = Modifier
                    .heightIn(min = 36.dp)
                    .clip(RoundedCornerShape(50))
                    .background(if (syncing) colors.accentSoft else colors.accentFill)
                    .border(1.dp, if (syncing) colors.accent else Color.Transparent, RoundedCornerShape(50))
                    .tappable {
                        // A sync already running is not started twice; it runs on in the view
                        // model's scope if the tab is left.
                        if (!syncing) model.viewModelScope.launch { model.syncNow() }
                    }
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    XIcons.refresh,
                    contentDescription = null,
                    modifier = Modifier.size(13.dp).rotate(if (syncing) spin.value else 0f),
                    tint = if (syncing) colors.accent else colors.onAccentFill,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    stringResource(if (syncing) R.string.sub_syncing else R.string.sub_sync_now),
                    color = if (syncing) colors.accent else colors.onAccentFill,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(colors.line1))
        Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 13.dp)) {
            Text(stringResource(R.string.sub_auto_interval), color = colors.fg0, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            Text(
                stringResource(R.string.sub_auto_interval_desc),
                modifier = Modifier.padding(top = 3.dp, bottom = 10.dp),
                color = colors.fg3,
                fontSize = 10.5.sp,
            )
            // An unknown key selects the first segment.
            val selected = SyncIntervalOptions.indexOfFirst { it.first == selectedInterval }.coerceAtLeast(0)
            ASegmented(
                options = SyncIntervalOptions.map { stringResource(it.second) },
                selectedIndex = selected,
                onSelect = { i ->
                    model.setInterval(
                        when (SyncIntervalOptions[i].first) {
                            "1h" -> SyncInterval.OneHour
                            "6h" -> SyncInterval.SixHours
                            "24h" -> SyncInterval.Daily
                            else -> SyncInterval.Manual
                        },
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                minHeight = 32.dp,
            )
        }
    }
}
