/*
 * Renders the account tab from the view model's account, device and verification flows, and turns
 * its one-off event flows into toasts, navigation or browser opens through effects started once on
 * entry. Taps never open the panel directly: the plan row, the service rows and the wallet button
 * set pendingOpenLabel, a ConfirmDialog reads it, and confirming passes the path to
 * openExternalService, whose resolved page the openUrl collector then opens. Kicks take the same
 * route through pendingKick and DeviceKickDialog into removeDevice. The verification dialogs have
 * no local trigger: they show only while the verify state is Password or EmailCode, and they hand
 * their input back to the view model.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.client.panel.api.DeviceInfo
import io.nautilus.android.ui.components.BushidoDivider
import io.nautilus.android.ui.components.ConfirmDialog
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.ui.components.DividerStyle
import io.nautilus.android.ui.components.FaultEmptyState
import io.nautilus.android.ui.components.SectionLabel
import io.nautilus.android.ui.components.XCapsule
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.XIcon
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.XRow
import io.nautilus.android.ui.components.expiryDateLabel
import io.nautilus.android.ui.components.expiryDaysRemaining
import io.nautilus.android.ui.components.fmtBytes
import io.nautilus.android.ui.components.resolve
import io.nautilus.android.ui.components.string
import io.nautilus.android.ui.theme.LocalNautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.AccountUiState
import io.nautilus.android.viewmodel.AccountViewModel
import io.nautilus.android.viewmodel.DeviceVerifyState
import io.nautilus.android.viewmodel.DevicesUiState
import io.nautilus.android.viewmodel.HandoffEvent
import io.nautilus.android.viewmodel.NodeEvent
import io.nautilus.android.viewmodel.handoffEvents
import io.nautilus.android.viewmodel.nodeEvents
import io.nautilus.android.viewmodel.refreshInstalledApps
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.xflash.android.R

/** Data-driven external-service rows. */
internal val ExternalServices = listOf(
    ExternalService(XIcons.cart, R.string.account_svc_plan, R.string.account_svc_plan_sub, "/plan"),
    ExternalService(XIcons.receipt, R.string.account_svc_order, R.string.account_svc_order_sub, "/order"),
    ExternalService(XIcons.gift, R.string.account_svc_invite, R.string.account_svc_invite_sub, "/invite"),
    ExternalService(XIcons.chart, R.string.account_svc_traffic, R.string.account_svc_traffic_sub, "/traffic"),
    ExternalService(XIcons.ticket, R.string.account_svc_ticket, R.string.account_svc_ticket_sub, "/ticket"),
    ExternalService(XIcons.shield, R.string.account_svc_profile, R.string.account_svc_profile_sub, "/profile"),
    ExternalService(XIcons.book, R.string.account_svc_docs, R.string.account_svc_docs_sub, "/knowledge"),
)

/**
 * Account tab: user info, the device list and the external-service
 * shortcut stack.
 */
@Composable
fun AccountScreen(
    onNavigate: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    model: AccountViewModel = hiltViewModel(),
) {
    // Theme colour set for the screen's elements, read once per composition.
    val c = LocalNautilusColors.current
    // Android context, needed for toasts, message resolution, the URI handler, link opening and
    // the node refresh below.
    val context = LocalContext.current
    // Account state as Compose state; collectAsStateWithLifecycle stops collecting while the
    // lifecycle is below STARTED and resumes afterwards.
    val state by model.state.collectAsStateWithLifecycle()
    // Device list state; it drives both the header count and DeviceListContent.
    val devicesState by model.devices.collectAsStateWithLifecycle()
    // Verification state; null shows no dialog, and the other states pick which verification
    // dialog is drawn.
    val verifyState by model.verify.collectAsStateWithLifecycle()

    // Path of the panel page that is waiting for browser confirmation; a non-null value shows the
    // ConfirmDialog, and both confirm and dismiss reset it to null.
    var pendingOpenLabel by remember { mutableStateOf<String?>(null) }
    // The kick confirmation is a centered modal dialog (DeviceKickDialog).
    var pendingKick by remember { mutableStateOf<DeviceInfo?>(null) }
    // The Unit key runs this once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) { model.refreshInstalledApps() }
    // Opens the panel pages the view model resolves, and shows its one-off messages (a device
    // removed, a failure, no panel website).
    LaunchedEffect(Unit) {
        // Messages are collected in a child coroutine so that the openUrl collection below, which
        // suspends for as long as the effect lives, can run alongside it; each message is resolved
        // against the context into text before it is shown as a toast.
        launch { model.events.collect { showToast(context, it.resolve(context)) } }
        model.openUrl.collect(
            AccountScreenFlowCollector(this, AndroidUriHandler(context), { showToast(context, it) }, context),
        )
    }
    // Set by the wallet button (AccountSection): opens the panel's wallet page through the browser
    // confirmation below, as the service rows do, and is reset.
    val walletSheetVisible = remember { mutableStateOf(false) }
    // The effect is keyed on the flag, so it restarts every time the flag changes; on true it
    // queues the wallet path for confirmation and clears the flag, which restarts the effect once
    // more with false, and that run does nothing.
    LaunchedEffect(walletSheetVisible.value) {
        if (walletSheetVisible.value) {
            pendingOpenLabel = "/wallet"
            // Resetting lets the next wallet press flip the flag to true again; without the reset,
            // a second press would leave the value unchanged and the effect would not run again.
            walletSheetVisible.value = false
        }
    }
    // A second collection of the same state flow, kept as a State object rather than a delegated
    // value so it can be handed to AccountSection as is.
    val uiState = model.state.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) {
        // TransitionGuard is not involved here: a TokenHandoff carries an in-app path that goes
        // straight to onNavigate, and an Open carries a URL that goes to openExternalLink.
        model.handoffEvents.collect { event ->
            when (event) {
                is HandoffEvent.TokenHandoff -> onNavigate(event.path)
                is HandoffEvent.Open -> openExternalLink(context, event.url)
            }
        }
    }
    // The agent WebView can request node selection.
    val uriHandler = LocalUriHandler.current
    LaunchedEffect(Unit) {
        // collect handles node events one at a time, so each branch finishes before the next event
        // is read; SelectNode forwards the group, the node and the arm to selectAgentNode together
        // with the navigation callback.
        model.nodeEvents.collect { event ->
            when (event) {
                is NodeEvent.SelectNode ->
                    selectAgentNode(
                        groupId = event.groupId,
                        nodeId = event.nodeId,
                        arm = event.arm,
                        onNavigate = onNavigate,
                        context = context,
                    )
                // Before the panel opens, the shared ControlRuntime last call and the
                // bridge-session flag are cleared, the same two steps the browser confirmation
                // performs; the whole block runs inside TransitionGuard.run.
                NodeEvent.OpenPanel -> TransitionGuard.run {
                    ControlRuntime.lastCall = null
                    ControlRuntime.bridgeSessionActive = false
                    uriHandler.openUri("https://panel.example")
                }
                // Reads the shared cache + live latency prober.
                NodeEvent.UpdateNodes ->
                    context.requestNodeRefresh(forcePing = true, onDone = null)
            }
        }
    }

    // The Box holds the scrolling content first and the dialogs after it, so the dialog
    // composables are siblings of the column rather than children of the scroll container.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The whole page scrolls as one column; the scroll state is remembered, so the scroll
        // position survives recomposition.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start,
        ) {
            // Page title.
            Text(
                stringResource(R.string.account_title),
                color = c.fg0,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 12.dp),
            )

            // ---------------- user info card (no password login/profile) ----
            val loaded = state as? AccountUiState.Loaded
            // info stays null while loading and on error, and the rows below fall back to
            // placeholders or hide themselves in that case.
            val info = loaded?.info
            // stale is true only for a Loaded state that carries the stale flag; Loading and Error
            // both count as not stale.
            val stale = loaded?.stale == true
            // Display label: the email once loaded, a localized loading text while loading, and a
            // dash on error. The when is used as an expression without an else branch, so the
            // compiler requires every AccountUiState case to be listed here.
            val email = when (val s = state) {
                is AccountUiState.Loaded -> s.info.email
                is AccountUiState.Loading -> stringResource(R.string.common_loading)
                is AccountUiState.Error -> "—"
            }
            // Identity, plan and expiry, sign-out, and the wallet figures.
            XCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 8.dp),
            ) {
                // Receives the State object rather than its value, plus the shared wallet flag,
                // which the wallet button sets to true to start the wallet effect above.
                AccountSection(
                    colors = c,
                    isOffline = stale,
                    onLogout = onBack,
                    info = info,
                    displayName = email,
                    uiState = uiState,
                    walletSheetVisible = walletSheetVisible,
                )
                // Without account info the fault shows with its retry.
                (state as? AccountUiState.Error)?.let { error ->
                    FaultEmptyState(error.fault, AccountScreenClickAction(model, 2))
                }
            }
            // Second card: the identity row, the plan row and, only when an expiry exists, the
            // expiry row, separated by soft dividers.
            XCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 8.dp),
            ) {
                Column {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(horizontal = 22.dp, vertical = 14.dp),
                    ) {
                        // Circular avatar: a 50 dp disc with a 1 dp outline and a centred user
                        // icon.
                        Box(
                            modifier = Modifier
                                .size(50.dp)
                                .clip(CircleShape)
                                .background(c.bg1)
                                .border(1.dp, c.line1, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            XIcon(XIcons.user, color = c.accent, size = 22.dp)
                        }
                        Spacer(Modifier.width(14.dp))
                        // The column takes the remaining width, so a long email is cut with an
                        // ellipsis instead of pushing the stale chip and the back button out of
                        // the row.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                email,
                                color = c.fg0,
                                fontSize = 14.sp,
                                fontFamily = NautilusFonts.mono,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Spacer(Modifier.height(3.dp))
                            // The status line reads the stale label while cached data is shown and
                            // the normal-status text otherwise; both versions are drawn in green.
                            Text(
                                stringResource(
                                    if (stale) R.string.subscribe_stale_label
                                    else R.string.account_status_normal
                                ),
                                color = c.green,
                                fontSize = 11.5.sp,
                            )
                        }
                        // Stale chip: data shown is cached + the server was
                        // unreachable on the last refresh.
                        if (stale) {
                            Spacer(Modifier.width(6.dp))
                            // Rounded 6 dp chip whose info icon and label sit 3 dp apart; it is
                            // composed only while stale is true.
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(c.bg1)
                                    .border(1.dp, c.line2, RoundedCornerShape(6.dp))
                                    .padding(horizontal = 6.dp, vertical = 3.dp),
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                                ) {
                                    XIcon(XIcons.info, color = c.fg3, size = 10.dp)
                                    Text(
                                        stringResource(R.string.subscribe_stale_label),
                                        color = c.fg2,
                                        fontSize = 9.5.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                            }
                        }
                        Spacer(Modifier.width(6.dp))
                        // The back arrow calls the same onBack callback that AccountSection
                        // receives as onLogout.
                        IconButton(onClick = onBack) {
                            XIcon(XIcons.arrowLeft, color = c.fg3, size = 18.dp)
                        }
                    }
                    BushidoDivider(style = DividerStyle.Soft)
                    // Plan card: read-only status; tap opens the panel web UI.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The plan row only queues "/plan" for confirmation; the page
                                // opens after the ConfirmDialog is confirmed.
                                TransitionGuard.run { pendingOpenLabel = "/plan" }
                            }
                            .padding(horizontal = 22.dp, vertical = 14.dp),
                    ) {
                        XIcon(XIcons.cart, color = c.accent, size = 14.dp)
                        Spacer(Modifier.width(10.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            // Without a plan name, or before info arrives, the localized "none"
                            // text is shown, dimmed to fg3.
                            Text(
                                info?.planName ?: stringResource(R.string.common_none),
                                color = if (info?.planName != null) c.fg0 else c.fg3,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // Total vs. used traffic.
                            Text(
                                when {
                                    // Traffic line: empty without info; only the used amount when
                                    // the total is zero or negative; otherwise "used / total". For
                                    // example, a used value of 1073741824 with a total of 0 shows
                                    // a single formatted value, while the same used value with a
                                    // total of 10737418240 adds " / " and the formatted total.
                                    info == null -> ""
                                    info.totalTrafficBytes <= 0 -> fmtBytes(info.usedTrafficBytes.toDouble())
                                    else -> "${fmtBytes(info.usedTrafficBytes.toDouble())} / ${fmtBytes(info.totalTrafficBytes.toDouble())}"
                                },
                                color = c.fg3,
                                fontSize = 10.sp,
                                fontFamily = NautilusFonts.mono,
                            )
                        }
                    }
                    // Expiry date card: "expires yyyy-MM-dd" + days remaining
                    // (hidden without an expiry).
                    val expiry = info?.expiredAt?.takeIf { it > 0 }
                    // takeIf turns a zero or negative expiredAt into null, so for such values the
                    // divider and the whole expiry row are skipped.
                    if (expiry != null) {
                        BushidoDivider(style = DividerStyle.Soft)
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 22.dp, vertical = 14.dp),
                        ) {
                            XIcon(XIcons.calendar, color = c.accent, size = 14.dp)
                            Spacer(Modifier.width(10.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                // expiryDateLabel formats the timestamp, and the result fills the
                                // argument of the account_expiry string.
                                Text(
                                    stringResource(
                                        R.string.account_expiry,
                                        expiryDateLabel(expiry),
                                    ),
                                    color = c.fg0,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                                // remaining may be null, in which case only the date line is
                                // shown.
                                val remaining = expiryDaysRemaining(expiry)
                                if (remaining != null) {
                                    // Colour by days left: below zero shows the expired text in
                                    // red, 0 to 7 days orange, and anything above that fg3. For
                                    // example, -1 gives red, 7 gives orange and 8 gives fg3.
                                    val (text, color) = when {
                                        remaining < 0 -> stringResource(R.string.account_expiry_expired) to c.red
                                        remaining <= 7 -> stringResource(R.string.account_expiry_days, remaining) to c.orange
                                        else -> stringResource(R.string.account_expiry_days, remaining) to c.fg3
                                    }
                                    Text(
                                        text,
                                        color = color,
                                        fontSize = 10.sp,
                                        fontFamily = NautilusFonts.mono,
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // ---------------- device list -----------------------------------
            // Header row: section label with the device count in the right
            // corner.
            val devices = devicesState
            // Bottom alignment keeps the smaller count text level with the bottom edge of the
            // section label.
            Row(
                verticalAlignment = Alignment.Bottom,
            ) {
                // The label takes the remaining width, which pushes the count to the right end of
                // the row.
                SectionLabel(
                    text = stringResource(R.string.account_devices_section),
                    modifier = Modifier.weight(1f),
                )
                // Count text: an ellipsis while loading, a dash on error, and "size / limit" once
                // loaded; for example, three devices with a limit of 5 give "3 / 5".
                val countText = when (devices) {
                    DevicesUiState.Loading -> "…"
                    is DevicesUiState.Error -> "—"
                    is DevicesUiState.Loaded -> "${devices.devices.size} / ${devices.limit}"
                }
                // isFull turns the count orange once the list reaches or passes the limit, for
                // example at "5 / 5" or "6 / 5"; only a Loaded state can count as full.
                val isFull = devices is DevicesUiState.Loaded &&
                    devices.devices.size >= devices.limit
                Text(
                    text = countText,
                    color = if (isFull) c.orange else c.fg3,
                    fontSize = 10.5.sp,
                    fontFamily = NautilusFonts.mono,
                    modifier = Modifier.padding(end = 22.dp, bottom = 8.dp),
                )
            }
            XCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 8.dp),
            ) {
                // A kick request only records the device; the modal below asks for confirmation
                // before removeDevice is ever called.
                DeviceListContent(
                    devices = devicesState,
                    onReload = AccountScreenClickAction(model, 3),
                    onKick = { pendingKick = it },
                )
            }

            // ---------------- external services (shortcut stack) ------------
            // One visual unit: single XCard + row dividers.
            SectionLabel(stringResource(R.string.account_services_section))
            XCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 8.dp),
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Rows follow the order of ExternalServices; each tap only queues that row's
                    // path for the browser confirmation.
                    ExternalServices.forEachIndexed { i, svc ->
                        XRow(
                            icon = svc.icon,
                            label = stringResource(svc.labelRes),
                            meta = stringResource(svc.subRes),
                            onClick = { TransitionGuard.run { pendingOpenLabel = svc.path } },
                        )
                        // Dividers go between rows only: with the seven entries, indices 0 to 5
                        // each get one and the last entry, at index 6, gets none.
                        if (i < ExternalServices.lastIndex) BushidoDivider(style = DividerStyle.Soft)
                    }
                }
            }
            // Bottom gap below the last card at the end of the scroll area.
            Spacer(Modifier.height(12.dp))
        }

        // ---------------- external browser confirmation -----------------
        pendingOpenLabel?.let { label ->
            ConfirmDialog(
                spec = ConfirmSpec(
                    title = stringResource(R.string.common_browser_open_title),
                    text = stringResource(R.string.common_browser_open_panel_message),
                    confirm = stringResource(R.string.common_continue),
                    cancel = stringResource(R.string.common_cancel),
                    onConfirm = {
                        TransitionGuard.run {
                            // The shared last call and the bridge-session flag are cleared before
                            // the view model resolves the page, as in the OpenPanel branch above.
                            ControlRuntime.lastCall = null
                            ControlRuntime.bridgeSessionActive = false
                            // Uses the label captured by let, so the path opened is the one that
                            // was pending when the dialog was shown, even though the state is set
                            // to null right after.
                            model.openExternalService(label)
                        }
                        pendingOpenLabel = null
                    },
                ),
                onDismiss = { TransitionGuard.run { pendingOpenLabel = null } },
            )
        }

        // Modal kick dialog.
        pendingKick?.let { device ->
            DeviceKickDialog(
                info = device,
                onKick = {
                    TransitionGuard.run { model.removeDevice(device.deviceUuid) }
                    pendingKick = null
                },
                onDismiss = { TransitionGuard.run { pendingKick = null } },
            )
        }

        // ---------------- sensitive-device verification -----------------
        when (val v = verifyState) {
            is DeviceVerifyState.Password -> DeviceVerifyPasswordDialog(
                busy = v.busy,
                error = v.error?.string(),
                onSubmit = model::submitPassword,
                onDismiss = { TransitionGuard.run(model::cancelVerification) },
            )
            is DeviceVerifyState.EmailCode -> DeviceVerifyEmailDialog(
                cooldownSeconds = v.cooldownSeconds,
                arm = v.arm,
                busy = v.busy,
                error = v.error?.string(),
                onResend = model::resendCode,
                onSubmit = model::submitCode,
                onDismiss = { TransitionGuard.run(model::cancelVerification) },
            )
            // null means no verification is pending, so no dialog is drawn.
            null -> Unit
        }
    }
}

/**
 * Centered modal confirmation for a device kick.
 */
@Composable
fun DeviceKickDialog(
    info: DeviceInfo,
    onKick: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = LocalNautilusColors.current
    // Dismissing by back press or an outside tap calls onDismiss, which only clears the pending
    // device; nothing is removed.
    Dialog(
        onDismissRequest = onDismiss,
        // Full control over width instead of the platform default.
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The card takes 88% of the dialog window's width, which works because the platform
        // default width is turned off above.
        XCard(
            modifier = Modifier
                .fillMaxWidth(0.88f)
                .padding(horizontal = 16.dp),
        ) {
            // IntrinsicSize.Min sizes the column to the minimum intrinsic width of its content
            // rather than to the card's full width.
            Column(
                modifier = Modifier
                    .width(IntrinsicSize.Min)
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    XIcon(XIcons.shield, color = c.orange, size = 18.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        stringResource(R.string.account_devices_kick_confirm_title),
                        color = c.fg0,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // The body names the device by inserting its displayName into the format string.
                Text(
                    stringResource(
                        R.string.account_devices_kick_confirm_body,
                        info.displayName,
                    ),
                    color = c.fg2,
                    fontSize = 11.sp,
                    lineHeight = 16.sp,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The weighted spacer pushes Cancel and Kick to the right edge.
                    Spacer(Modifier.weight(1f))
                    TextButton(onClick = onDismiss) {
                        Text(stringResource(R.string.common_cancel))
                    }
                    // The red kick button only calls onKick; the caller performs the removal and
                    // closes the dialog.
                    Button(
                        onClick = onKick,
                        colors = ButtonDefaults.buttonColors(containerColor = c.red),
                    ) {
                        XIcon(XIcons.logout, color = c.bg0, size = 14.dp)
                        Spacer(Modifier.width(6.dp))
                        Text(stringResource(R.string.account_devices_kick))
                    }
                }
            }
        }
    }
}

/**
 * Email-code step of device verification: the user types a numeric code, can resend once the local
 * countdown reaches zero, and then submits or cancels. While busy is true, the dialog ignores back
 * press and outside taps and disables all three buttons. cooldownSeconds sets where the countdown
 * starts and arm restarts it, so a caller that changes arm after each send re-arms the timer even
 * when the seconds value stays the same.
 */
@Composable
fun DeviceVerifyEmailDialog(
    cooldownSeconds: Int,
    arm: Int,
    busy: Boolean,
    error: String?,
    onResend: () -> Unit,
    onSubmit: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = LocalNautilusColors.current
    // The code lives only in this dialog's remembered state and starts empty each time the dialog
    // enters composition.
    var code by remember { mutableStateOf("") }
    // Re-armed on every send. Ticks down locally; resend stays blocked until
    // zero and renders as the countdown capsule.
    var cooldown by remember { mutableStateOf(cooldownSeconds) }
    // Keyed on arm: a new arm value cancels the running countdown and starts it again from
    // cooldownSeconds. With 60 the loop waits one second per step and ends after 60 steps at 0.
    LaunchedEffect(arm) {
        cooldown = cooldownSeconds
        while (cooldown > 0) { delay(1_000); cooldown -= 1 }
    }
    // Back press and outside taps are ignored while busy, so the dialog stays open during a
    // pending request.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = !busy, dismissOnClickOutside = !busy),
    ) {
        XCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        ) {
            Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    XIcon(XIcons.shield, color = c.orange, size = 18.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        stringResource(R.string.account_devices_verify_title),
                        color = c.fg0,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Text(
                    stringResource(R.string.account_devices_verify_email_body),
                    color = c.fg2,
                    fontSize = 11.sp,
                    lineHeight = 17.sp,
                )
                // Input is filtered to digits, so pasted text such as "12 34-5" becomes "12345";
                // the Number keyboard type alone would not guarantee this.
                DialogTextField(
                    value = code,
                    onValueChange = { code = it.filter { ch -> ch.isDigit() } },
                    placeholder = stringResource(R.string.account_devices_verify_code_placeholder),
                    keyboardType = KeyboardType.Number,
                )
                // The error arrives as resolved text from the caller; null shows nothing.
                if (error != null) {
                    Text(error, color = c.red, fontSize = 10.5.sp, fontFamily = NautilusFonts.mono)
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // While the countdown runs, a capsule with the seconds left takes the place of
                    // the resend button.
                    if (cooldown > 0) {
                        XCapsule(
                            label = stringResource(R.string.account_devices_resend_cooldown, cooldown),
                            icon = XIcons.clock,
                        )
                    } else {
                        // Resend is offered only at zero and only when not busy; the local timer
                        // restarts only once the caller changes arm.
                        TextButton(onClick = onResend, enabled = !busy) {
                            XIcon(XIcons.activity, color = c.accent, size = 14.dp)
                            Spacer(Modifier.width(5.dp))
                            Text(stringResource(R.string.account_devices_resend))
                        }
                    }
                    Spacer(Modifier.weight(1f))
                    TextButton(onClick = onDismiss, enabled = !busy) {
                        Text(stringResource(R.string.common_cancel))
                    }
                    // Continue needs a non-blank code and no pending request, and it submits the
                    // digits exactly as filtered.
                    Button(
                        onClick = { onSubmit(code) },
                        enabled = !busy && code.isNotBlank(),
                        colors = ButtonDefaults.buttonColors(containerColor = c.accent),
                    ) {
                        // While busy, a spinner replaces the label and keeps the button's place in
                        // the row.
                        if (busy) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(14.dp),
                                strokeWidth = 2.dp,
                                color = c.bg0,
                            )
                        } else {
                            Text(stringResource(R.string.common_continue))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Password step of device verification: the user types the account password into a masked field
 * and then submits or cancels. busy disables both buttons and blocks dismissal by back press or
 * outside tap. The typed password lives in state remembered by this dialog and reaches the caller
 * only through onSubmit.
 */
@Composable
fun DeviceVerifyPasswordDialog(
    busy: Boolean,
    error: String?,
    onSubmit: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = LocalNautilusColors.current
    // Never pre-filled or auto-submitted.
    var password by remember { mutableStateOf("") }
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = !busy, dismissOnClickOutside = !busy),
    ) {
        XCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        ) {
            Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    XIcon(XIcons.shield, color = c.orange, size = 18.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        stringResource(R.string.account_devices_verify_title),
                        color = c.fg0,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Text(
                    stringResource(R.string.account_devices_verify_password_body),
                    color = c.fg2,
                    fontSize = 11.sp,
                    lineHeight = 17.sp,
                )
                // isPassword masks the characters and, through DialogTextField's default, also
                // picks the Password keyboard.
                DialogTextField(
                    value = password,
                    onValueChange = { password = it },
                    placeholder = stringResource(R.string.account_devices_verify_password_label),
                    isPassword = true,
                )
                if (error != null) {
                    Text(error, color = c.red, fontSize = 10.5.sp, fontFamily = NautilusFonts.mono)
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Spacer(Modifier.weight(1f))
                    TextButton(onClick = onDismiss, enabled = !busy) {
                        Text(stringResource(R.string.common_cancel))
                    }
                    // Blank input, meaning empty or spaces only, keeps Continue disabled; a
                    // non-blank password is sent unchanged, spaces included.
                    Button(
                        onClick = { onSubmit(password) },
                        enabled = !busy && password.isNotBlank(),
                        colors = ButtonDefaults.buttonColors(containerColor = c.accent),
                    ) {
                        if (busy) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(14.dp),
                                strokeWidth = 2.dp,
                                color = c.bg0,
                            )
                        } else {
                            Text(stringResource(R.string.common_continue))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Single-line input in the dialogs' style: a 40 dp rounded box with the placeholder drawn beneath
 * the BasicTextField while the value is empty. keyboardType defaults from isPassword, which works
 * because Kotlin evaluates default arguments in order; an explicit keyboardType overrides the
 * default without changing the masking.
 */
@Composable
fun DialogTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    isPassword: Boolean = false,
    keyboardType: KeyboardType = if (isPassword) KeyboardType.Password else KeyboardType.Text,
) {
    val c = LocalNautilusColors.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(c.bg3)
            .border(1.dp, c.line2, RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Placeholder and field overlap inside the Box; the placeholder disappears as soon as one
        // character is typed.
        if (value.isEmpty()) {
            Text(placeholder, color = c.fg3, fontSize = 13.sp)
        }
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            visualTransformation = if (isPassword) {
                // Masking is only visual; onValueChange still receives the plain text.
                androidx.compose.ui.text.input.PasswordVisualTransformation()
            } else {
                androidx.compose.ui.text.input.VisualTransformation.None
            },
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            textStyle = TextStyle(color = c.fg0, fontSize = 13.sp),
            cursorBrush = SolidColor(c.accent),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Formats an amount given in cents as yuan, e.g. 1234 -> "¥12.34". */
fun formatYuan(cents: Int): String = String.format("¥%.2f", cents / 100.0)

/**
 * One external-service quick entry. Everything routes through the
 * panel-open confirmation in [AccountScreen].
 */
internal data class ExternalService(
    val icon: ImageVector,
    val labelRes: Int,
    val subRes: Int,
    val path: String,
)
