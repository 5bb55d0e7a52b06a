/*
 * Renders the subscription screen: a plan card driven by the plan view model's state, then sync
 * status and stored-config details driven by the sync view model. Plan state picks one of four
 * branches: a loading notice, a no-subscription notice, an error notice with retry, or the full
 * plan card. Every panel link from the card or notices first goes into `pendingCta`, which shows a
 * confirm dialog; only confirming hands the URL to `planVm.openUrl`. Three `LaunchedEffect(Unit)`
 * blocks run once when the screen enters composition: one routes links, one loads the plan, one
 * syncs on open. The sync and details sections disappear when the plan needs attention or no
 * subscription exists.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.subscription.SyncInterval
import io.nautilus.android.client.panel.subscription.SyncState
import io.nautilus.android.ui.components.BushidoDivider
import io.nautilus.android.ui.components.CardTone
import io.nautilus.android.ui.components.ConfirmDialog
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.ui.components.DividerStyle
import io.nautilus.android.ui.components.Pill
import io.nautilus.android.ui.components.SectionLabel
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.presentation
import io.nautilus.android.ui.components.relativeTimeLabel
import io.nautilus.android.ui.components.string
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.PlanStatus
import io.nautilus.android.viewmodel.PlanUiState
import io.nautilus.android.viewmodel.SubscriptionPlanViewModel
import io.nautilus.android.viewmodel.SubscriptionSyncViewModel
import io.nautilus.android.viewmodel.buildPlanUrl
import kotlinx.coroutines.launch
import org.xflash.android.R

/**
 * Pill-shaped call-to-action button that takes a `weight` share of its parent row. `primary` picks
 * a filled accent style with on-accent text; otherwise it is an outlined pill with normal
 * foreground text.
 */
@Composable
fun RowScope.CtaPill(label: String, icon: ImageVector, primary: Boolean, weight: Float, onClick: () -> Unit) {
    val c = LocalNautilusColors.current
    // A 50 percent corner radius turns the rounded rectangle into a full pill. `clip` comes before
    // the background added below, so the fill follows the pill outline instead of a square box.
    val base = Modifier.weight(weight).heightIn(min = 42.dp).clip(RoundedCornerShape(50))
    // `then` appends either the fill or a 1dp border. The border is given the same pill shape
    // because a border does not inherit the clip's shape.
    val styled = base.then(
        if (primary) Modifier.background(c.accentFill) else Modifier.border(1.dp, c.line2, RoundedCornerShape(50)),
    )
    Row(
        modifier = styled.tappable { onClick() },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label text beside it already names the
        // action.
        Icon(icon, contentDescription = null, modifier = Modifier.size(13.dp), tint = if (primary) c.onAccentFill else c.fg1)
        Spacer(Modifier.width(6.dp))
        Text(label, color = if (primary) c.onAccentFill else c.fg1, fontSize = 13.sp, fontWeight = if (primary) FontWeight.SemiBold else FontWeight.Medium)
    }
}

/**
 * Builds the plan card from a `PlanCard`. It derives an attention flag, a progress colour, a
 * status badge and an optional hint from `card.status`. It then lays out the header, traffic
 * usage, progress bar, three KPIs and the call-to-action pills. Each pill passes a panel URL to
 * `onCta` instead of opening it. Example: status Ok at 95 percent gives orange used-traffic text
 * but keeps the accent gradient bar, because the bar only switches colour when `attention` is
 * true.
 */
@Composable
fun PlanCardSection(
    card: io.nautilus.android.viewmodel.PlanCard,
    offline: Boolean,
    onCta: (String) -> Unit,
) {
    val c = LocalNautilusColors.current
    // `attention` is true for every status except Ok. It drives the orange badge tint, hint
    // colour, days-left colour and the flat progress fill.
    val attention = card.status != PlanStatus.Ok
    // Depleted and Suspended are red at any percentage. Otherwise orange needs strictly more than
    // 90: Expired at 95.0 is orange, but 90.0 exactly stays accent.
    val progressColor = when {
        card.status == PlanStatus.Depleted || card.status == PlanStatus.Suspended -> c.red
        card.pct > 90.0 -> c.orange
        else -> c.accent
    }
    val badge = when (card.status) {
        PlanStatus.Ok -> stringResource(R.string.sub_status_active)
        PlanStatus.Expired -> stringResource(R.string.sub_status_expired)
        PlanStatus.Depleted -> stringResource(R.string.sub_status_depleted)
        PlanStatus.Suspended -> stringResource(R.string.sub_status_suspended)
    }
    // Ok has no hint, so the hint text and its leading spacer are skipped.
    val hint = when (card.status) {
        PlanStatus.Expired -> stringResource(R.string.sub_hint_renew)
        PlanStatus.Depleted -> stringResource(R.string.sub_hint_refill)
        PlanStatus.Suspended -> stringResource(R.string.sub_hint_suspended)
        PlanStatus.Ok -> null
    }
    XCard(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 12.dp),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 18.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // `fill = false` lets the name shrink and ellipsize when space runs out without
            // stretching to claim empty space. It gets twice the hint's weight share.
            Text(
                card.planName,
                Modifier.weight(2f, fill = false),
                color = c.fg0,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(Modifier.width(10.dp))
            Pill(badge, active = true, tint = if (attention) c.orange else c.accent, fontSize = 10.sp)
            if (hint != null) {
                Spacer(Modifier.width(10.dp))
                Text(
                    hint,
                    Modifier.weight(1f, fill = false),
                    color = if (attention) c.orange else c.fg3,
                    fontSize = 9.5.sp,
                    fontFamily = NautilusFonts.mono,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // The weighted spacer absorbs the leftover width, pushing the offline pill to the
            // row's end. Neither text claims that space, since both use `fill = false`.
            if (offline) {
                Spacer(Modifier.weight(1f))
                Pill(
                    stringResource(R.string.common_badge_offline),
                    active = false,
                    fontSize = 9.5.sp,
                    minHeight = 20.dp,
                    horizontalPadding = 7.dp,
                    textColor = c.fg3,
                )
            }
        }
        // Suspended plans add a red title and up to two detail lines. `listOfNotNull` drops a
        // missing reason or recovery text, so zero, one or two lines appear.
        if (card.status == PlanStatus.Suspended) {
            Spacer(Modifier.height(8.dp))
            Text(stringResource(R.string.sub_suspend_title), color = c.red, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            listOfNotNull(card.suspensionReason, card.suspensionRecovery).forEach { line ->
                Text(line.string(), Modifier.padding(top = 2.dp), color = c.fg2, fontSize = 10.5.sp, fontFamily = NautilusFonts.mono)
            }
        }
        Spacer(Modifier.height(20.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(stringResource(R.string.sub_monthly_traffic), color = c.fg2, fontSize = 11.5.sp, fontWeight = FontWeight.Medium)
            // Shows one decimal place: a pct of 87.24 prints "87.2%". `format` uses the default
            // locale, so the decimal separator can be a comma.
            Text(
                "%.1f%%".format(card.pct),
                color = if (card.status == PlanStatus.Depleted) progressColor else c.fg3,
                fontSize = 11.sp,
                fontFamily = NautilusFonts.mono,
            )
        }
        Spacer(Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            Text(card.usedLabel, color = progressColor, fontSize = 32.sp, fontWeight = FontWeight.SemiBold, fontFamily = NautilusFonts.mono)
            Spacer(Modifier.width(6.dp))
            Text("/ " + card.totalLabel, color = c.fg3, fontSize = 13.sp, fontFamily = NautilusFonts.mono)
        }
        Spacer(Modifier.height(12.dp))
        // Clamps the bar fraction into 0..1. For example, pct 42 gives 0.42, pct 120 gives 1.0 and
        // a negative pct gives 0.
        val fraction = (card.pct / 100.0).toFloat().coerceIn(0f, 1f)
        // The outer box is the track. Its semantics expose the same clamped fraction as a progress
        // range for accessibility services.
        Box(
            Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(50))
                .background(c.bg1)
                .border(1.dp, c.line2, RoundedCornerShape(50))
                .semantics { progressBarRangeInfo = ProgressBarRangeInfo(fraction, 0f..1f) },
        ) {
            // Slightly darker accent for the end of the gradient.
            val accentDeep = Color(c.accent.red * 0.78f, c.accent.green * 0.78f, c.accent.blue * 0.78f)
            // `widthIn(min = 6.dp)` sits before `fillMaxWidth(fraction)`, so a small non-zero
            // fraction still shows a visible cap. For example, 0.5 percent of a 300dp track would
            // be 1.5dp but is raised to 6dp. A zero fraction gets no minimum, so the track stays
            // empty.
            Box(
                Modifier.fillMaxHeight()
                    .then(if (fraction > 0f) Modifier.widthIn(min = 6.dp) else Modifier)
                    .fillMaxWidth(fraction)
                    .clip(RoundedCornerShape(50))
                    .background(
                        if (!attention) {
                            Brush.horizontalGradient(listOf(c.accent, accentDeep))
                        } else {
                            // Giving the gradient the same colour twice makes a solid fill for
                            // statuses that need attention.
                            Brush.horizontalGradient(listOf(progressColor, progressColor))
                        },
                    ),
            )
        }
        Spacer(Modifier.height(16.dp))
        // A 1dp hairline separates the usage block from the KPI row.
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.line1))
        Spacer(Modifier.height(14.dp))
        Row(Modifier.fillMaxWidth()) {
            // Each triple holds a label, a value and a value colour. Days left turns orange under
            // attention, and the first entry is drawn with a larger font below.
            val kpis = listOf(
                Triple(stringResource(R.string.sub_kpi_days_left), card.daysLeftLabel.string(), if (attention) c.orange else c.accent),
                Triple(stringResource(R.string.sub_kpi_expiry), card.expiresLabel.string(), c.fg0),
                Triple(stringResource(R.string.sub_kpi_next_reset), card.nextResetLabel, c.fg0),
            )
            kpis.forEachIndexed { i, (label, value, color) ->
                if (i > 0) Box(Modifier.width(1.dp).height(28.dp).background(c.line1))
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        value,
                        color = color,
                        fontSize = if (i == 0) 16.sp else 12.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = NautilusFonts.mono,
                    )
                    Spacer(Modifier.height(3.dp))
                    Text(label, color = c.fg3, fontSize = 9.5.sp)
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When both flags are set, buy-traffic wins over renew. Either way, only one primary
            // pill appears, with weight 1.3 against 1 for the secondary pills.
            if (card.showBuyTraffic || card.showRenew) {
                val label = if (card.showBuyTraffic) {
                    stringResource(R.string.sub_cta_buy_traffic)
                } else {
                    stringResource(R.string.sub_cta_renew)
                }
                // The second argument to `buildPlanUrl` selects the panel action. Renew passes
                // null.
                val url = if (card.showBuyTraffic) {
                    buildPlanUrl(card.planId, "trafficPurchase")
                } else {
                    buildPlanUrl(card.planId, null)
                }
                // The URL goes to `onCta`; the screen turns that into a confirm dialog before
                // anything is opened.
                CtaPill(label, XIcons.external, true, 1.3f) { onCta(url) }
            }
            if (card.showReset) {
                CtaPill(stringResource(R.string.sub_cta_reset), XIcons.external, false, 1f) {
                    onCta(buildPlanUrl(card.planId, "trafficReset"))
                }
            }
            if (card.showTempTraffic) {
                CtaPill(stringResource(R.string.sub_cta_temp), XIcons.external, false, 1f) {
                    onCta(buildPlanUrl(card.planId, "tempTraffic"))
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Text(
            stringResource(R.string.sub_cta_footnote),
            Modifier.fillMaxWidth(),
            color = c.fg3,
            fontSize = 10.5.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Simple title-and-message card for non-plan states. The accent link text appears only when both
 * `cta` and `onCta` are non-null.
 */
@Composable
fun PlanNoticeCard(title: String, message: String, cta: String? = null, onCta: (() -> Unit)? = null) {
    val c = LocalNautilusColors.current
    XCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 12.dp), contentPadding = PaddingValues(start = 16.dp, top = 22.dp, end = 16.dp, bottom = 22.dp)) {
        Column {
            Text(title, color = c.fg0, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(message, color = c.fg2, fontSize = 13.sp)
            if (cta != null && onCta != null) Text(cta, Modifier.clickable(onClick = onCta), color = c.accent, fontSize = 13.sp)
        }
    }
}

/**
 * Wires both Hilt view models into one scrolling column. Plan state decides which top card appears
 * and whether the sync and detail sections show. Sync state feeds the last-sync label, the
 * interval label and the tap-to-sync row.
 */
@Composable
fun SubscriptionScreen(
    onOpenSettings: (Boolean) -> Unit,
    onPurchase: (String) -> Unit,
    modifier: Modifier = Modifier,
    syncVm: SubscriptionSyncViewModel = hiltViewModel(),
    planVm: SubscriptionPlanViewModel = hiltViewModel(),
) {
    val c = LocalNautilusColors.current
    val context = LocalContext.current
    // `collectAsStateWithLifecycle` collects only while the lifecycle is at least STARTED, so
    // state arriving in the background appears on return.
    val planState by planVm.state.collectAsStateWithLifecycle()
    val meta by planVm.configMeta.collectAsStateWithLifecycle()
    val uriHandler = LocalUriHandler.current

    // Opens the panel links that the plan view model resolves.
    LaunchedEffect(Unit) { planVm.handleLinks(uriHandler, context) }
    // Loads the live plan summary.
    LaunchedEffect(Unit) { planVm.load() }

    // A non-null value shows the confirm dialog, and both confirm and dismiss set it back to null.
    // Plain `remember` does not survive activity recreation, so a pending dialog is lost then.
    var pendingCta by remember { mutableStateOf<String?>(null) }
    pendingCta?.let { url ->
        ConfirmDialog(
            spec = ConfirmSpec(
                title = stringResource(R.string.common_browser_open_title),
                text = stringResource(R.string.common_browser_open_panel_message),
                confirm = stringResource(R.string.common_continue),
                cancel = stringResource(R.string.common_cancel),
                onConfirm = { planVm.openUrl(url); pendingCta = null },
            ),
            onDismiss = { pendingCta = null },
        )
    }

    val sync by syncVm.state.collectAsStateWithLifecycle()
    val interval by syncVm.interval.collectAsStateWithLifecycle()
    // Compared against the collected snapshot; it tints the label and blocks repeat taps.
    val isSyncing = sync is SyncState.Syncing
    // Falls back to a "never synced" string when no sync timestamp exists yet. The same label is
    // reused in the details card.
    val lastSyncLabel = sync.lastSyncAtMs?.let { relativeTimeLabel(it) }
        ?: stringResource(R.string.sub_never_synced)
    // Maps each interval to a string key. That key looks up the display label in
    // `SyncIntervalOptions` further down.
    val intervalKey = when (interval) {
        SyncInterval.Manual -> "manual"
        SyncInterval.OneHour -> "1h"
        SyncInterval.SixHours -> "6h"
        SyncInterval.Daily -> "24h"
    }

    // Syncs the subscription once the screen is shown.
    LaunchedEffect(Unit) { syncVm.syncOnOpen() }

    // Vertical scroll keeps the whole screen reachable when the plan card and both sections exceed
    // the viewport.
    Column(modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
        Text(
            stringResource(R.string.sub_title),
            modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 12.dp),
            color = c.fg0,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )

        // The sync and detail sections are hidden while the plan needs attention or there is none.
        val hideSyncSections = when (val ps = planState) {
            is PlanUiState.Loaded -> ps.card.status != PlanStatus.Ok
            else -> ps == PlanUiState.NoSubscription
        }

        // Live plan snapshot or a notice card.
        when (val ps = planState) {
            // Loading shows a notice with no link, because neither `cta` nor `onCta` is passed.
            PlanUiState.Loading -> PlanNoticeCard(
                stringResource(R.string.sub_loading_title),
                stringResource(R.string.sub_loading_message),
            )
            // Its link sets `pendingCta`, so the same confirm dialog appears as for the plan
            // card's call-to-action pills.
            PlanUiState.NoSubscription -> PlanNoticeCard(
                stringResource(R.string.sub_no_sub_title),
                stringResource(R.string.sub_no_sub_message),
                stringResource(R.string.sub_go_purchase),
            ) { pendingCta = "" }
            is PlanUiState.Unknown -> PlanNoticeCard(
                stringResource(R.string.sub_unknown_title),
                ps.lastFault?.presentation()?.message?.string() ?: stringResource(R.string.sub_unknown_message),
                stringResource(R.string.common_retry),
            ) { planVm.retry() }
            is PlanUiState.Loaded -> PlanCardSection(
                card = ps.card,
                offline = ps.stale,
                onCta = { pendingCta = it },
            )
        }

        // `hideSyncSections` is false for Loading and Unknown states and for Loaded plans whose
        // status is Ok. Those states keep the sync and details sections visible.
        if (!hideSyncSections) {
            // Sync status; tapping the row starts a sync unless one is running.
            SectionLabel(stringResource(R.string.sub_sync_section))
            XCard(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 12.dp),
                tone = CardTone.Inset,
            ) {
                Row(
                    Modifier.fillMaxWidth().clickable {
                        // Reads `syncVm.sync.state.value` at click time rather than the collected
                        // `sync` snapshot, so the error check sees the newest state.
                        if (!isSyncing) {
                            val error = syncVm.sync.state.value as? SyncState.Error
                            // Forget the resolved panel endpoint after a network failure so it is looked up again.
                            if (error != null && (error.fault == AppFault.Network || error.fault == AppFault.ServiceUnavailable)) {
                                // Clears the shared resolved endpoint only for Network or
                                // ServiceUnavailable faults. Other errors retry against the same
                                // endpoint.
                                PanelEndpoints.resolved = null
                            }
                            // The click handler cannot suspend, so the sync is launched in the
                            // view model's scope. It keeps running if this screen leaves
                            // composition.
                            syncVm.viewModelScope.launch { syncVm.syncNow() }
                        }
                    },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The last-sync text turns accent while a sync is running.
                    Text(lastSyncLabel, Modifier.weight(1f), color = if (isSyncing) c.accent else c.fg1, fontSize = 13.sp)
                    // `first` throws `NoSuchElementException` if no option carries `intervalKey`.
                    // Every key produced above must therefore exist in `SyncIntervalOptions`.
                    Text(
                        stringResource(SyncIntervalOptions.first { it.first == intervalKey }.second),
                        color = c.fg3,
                        fontSize = 11.sp,
                        fontFamily = NautilusFonts.mono,
                    )
                }
            }

            // Details of the stored config, shown under the same visibility rule as the sync
            // section.
            SectionLabel(stringResource(R.string.sub_details_section))
            XCard(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 8.dp),
                tone = CardTone.Inset,
            ) {
                // Four label/value rows with a hairline between them; size and fingerprint are a dash
                // until a config is stored.
                listOf(
                    stringResource(R.string.sub_meta_format) to "YAML",
                    stringResource(R.string.sub_meta_size) to (meta?.sizeLabel ?: "\u2014"),
                    stringResource(R.string.sub_meta_fingerprint) to (meta?.sha8 ?: "\u2014"),
                    stringResource(R.string.sub_meta_last_sync) to lastSyncLabel,
                ).forEachIndexed { index, (label, value) ->
                    if (index > 0) BushidoDivider(DividerStyle.Soft)
                    // Each label/value pair is one row, with the label at the start and the value
                    // pushed to the end by `SpaceBetween`.
                    Row(
                        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 11.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(label, color = c.fg1, fontSize = 12.5.sp)
                        // Values use the mono font and right alignment, so sizes and fingerprints
                        // line up at the card's edge.
                        Text(value, color = c.fg2, fontSize = 11.sp, fontFamily = NautilusFonts.mono, textAlign = TextAlign.End)
                    }
                }
            }
        }
        // Bottom spacing keeps the last card off the scroll end.
        Spacer(Modifier.height(8.dp))
    }
}
