/*
 * Composes the app's root screen and decides what it shows. Boot state comes first (splash, error
 * with retry, or ready), then auth state (main shell, login screen, or splash). Navigation lives
 * in two values: the selected tab key and an optional detail route, which overrides the tab when
 * set. Several view models feed local UI state through effects. An auth transition overlay, queued
 * after login, is drawn last so it sits above everything else.
 */
package io.nautilus.android.ui.main

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.ui.components.string
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.xflash.android.R
import io.nautilus.android.client.panel.auth.AuthState
import io.nautilus.android.client.panel.subscription.confirmedUnavailableReason
import io.nautilus.android.client.update.AppUpdate
import io.nautilus.android.ui.components.FaultPresentation
import io.nautilus.android.ui.components.presentation
import io.nautilus.android.update.UpdateUiState
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.BootState
import io.nautilus.android.viewmodel.BootViewModel
import io.nautilus.android.viewmodel.CfgVpnViewModel
import io.nautilus.android.viewmodel.ConnectionViewModel
import io.nautilus.android.viewmodel.SubscriptionGateViewModel
import io.nautilus.android.viewmodel.UpdateViewModel
import kotlinx.coroutines.launch

/**
 * Detail routes on which standby stays enabled. Other route keys, such as "debug", turn standby
 * off while they are open.
 */
val RESOURCE_PAGES = setOf("providers", "providers-geo", "providers-rulesets", "providers-rules")

@Composable
fun NautilusApp(
    onConnectClick: () -> Unit,
    onDisconnectClick: () -> Unit,
    onDisconnectAndExitClick: () -> Unit,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
) {
    val boot: BootViewModel = hiltViewModel()
    val bootState by boot.state.collectAsStateWithLifecycle()

    val model: AuthViewModel = hiltViewModel()
    val state by model.authState.collectAsStateWithLifecycle()
    // Runs once when the composable enters composition, not on each recomposition.
    LaunchedEffect(Unit) { model.reconcileLostSession() }
    // Auth transition overlay queued after a login or logout.
    var transitionKind by remember { mutableStateOf<AuthTransitionKind?>(null) }
    // Set true only when an overlay finishes while authenticated. The effect at the end resets it
    // to false whenever auth leaves Authenticated.
    var launchSplashServed by remember { mutableStateOf(false) }
    // Saveable, so the chosen tab survives configuration changes. "nodes" is both the default and
    // the tab that every reset path returns to.
    val tabState = rememberSaveable { mutableStateOf("nodes") }
    var selectedNavKey by tabState
    val routeState = rememberSaveable { mutableStateOf<String?>(null) }
    var currentRoute by routeState
    // Plain remember, so this resets on recreation. The routeMode and systemProxy fields are
    // refilled by the effects below from their view models.
    val uiState = remember { mutableStateOf(AndroidUiState(false, false, false, "rule")) }
    var androidUiState by uiState
    var reviewInitialReminder by remember { mutableStateOf(false) }
    // Cleared whenever a route request arrives from the subscription model.
    var launchPhase by remember { mutableStateOf<String?>(null) }
    // Saveable, so the "update available" snackbar appears at most once per saved UI state.
    // Opening the update sheet from the drawer also sets it, which suppresses a later snackbar.
    var updateNoticeShown by rememberSaveable { mutableStateOf(false) }
    val manualUpdateCheck = remember { mutableStateOf(false) }
    var updateCheckRequested by manualUpdateCheck
    // The route-mode sheet, the changelog and the shared confirm dialog, which NautilusAppOverlays shows.
    val showModeSheet = remember { mutableStateOf(false) }
    val showChangelog = remember { mutableStateOf(false) }
    val confirmSpec = remember { mutableStateOf<ConfirmSpec?>(null) }
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)

    // Each call starts its own coroutine because showSnackbar suspends until the snackbar is
    // dismissed. Calling it directly would block the caller.
    fun notify(message: String) {
        scope.launch { snackbarHostState.showSnackbar(message) }
    }

    val context = LocalContext.current
    val updateVm: UpdateViewModel = hiltViewModel()
    val updateStateHolder = updateVm.state.collectAsStateWithLifecycle()
    val updateState by updateStateHolder
    // Only states that carry an update yield one. Every other state gives null, so the drawer
    // receives no update to offer.
    val availableUpdate: AppUpdate? =
        when (val value = updateState) {
            is UpdateUiState.Available -> value.update
            is UpdateUiState.Downloading -> value.update
            is UpdateUiState.ReadyToInstall -> value.update
            else -> null
        }
    val connVm: ConnectionViewModel = hiltViewModel()
    val subscriptionVm: SubscriptionGateViewModel = hiltViewModel()
    val phase by connVm.phase.collectAsStateWithLifecycle()
    val subscriptionAccess by subscriptionVm.subscriptionAccess.collectAsStateWithLifecycle()
    // Standby is kept only on the nodes page or one of the resource pages.
    val nodesReadyForStandby =
        state == AuthState.Authenticated &&
            subscriptionAccess.confirmedUnavailableReason() == null &&
            (currentRoute?.let { it in RESOURCE_PAGES } ?: (selectedNavKey == "nodes"))
    KeepStandbyWhileResumed(enabled = nodesReadyForStandby, onMarkReady = onDisconnectAndExitClick)

    val cfgVpnVm: CfgVpnViewModel = hiltViewModel()
    val routeMode by cfgVpnVm.routeMode.collectAsStateWithLifecycle()
    // Copies the route mode into androidUiState each time it changes, leaving the other fields as
    // they are.
    LaunchedEffect(routeMode) {
        androidUiState = androidUiState.copy(mode = routeMode ?: androidUiState.mode)
    }
    // systemProxy follows whether the connection phase is active.
    val phaseState = rememberUpdatedState(phase)
    LaunchedEffect(phase) {
        androidUiState = androidUiState.copy(systemProxy = phase.active)
        // The connection flags the orb and the sign-out read follow the phase too.
        ConnectionPhaseSync(uiState, phaseState).sync()
    }
    // A lost subscription (expired, used up, suspended) tells so in the shared confirm dialog.
    LaunchedEffect(Unit) {
        subscriptionVm.invalidations.collect(InvalidationCollector(subscriptionVm, context, routeState, tabState, confirmSpec))
    }
    // Reports the end of a check the tools tab asked for: the changelog, "up to date" or the failure.
    LaunchedEffect(updateState) {
        NautilusAppUpdateCheckEffect(context, manualUpdateCheck, updateStateHolder, showChangelog, scope, snackbarHostState)(this)
    }
    // Collects for as long as this composable stays in composition. Each emitted route switches to
    // the nodes tab and opens that route over it.
    LaunchedEffect(Unit) {
        subscriptionVm.openRouteRequests(context).collect { route ->
            launchPhase = null
            selectedNavKey = "nodes"
            currentRoute = route
        }
    }
    // copyDiagnostics yields a message or null. A snackbar appears only when a message comes back.
    // The flag is set before notify, so a later recomposition in the same Available state cannot
    // show the notice again.
    LaunchedEffect(updateState, updateCheckRequested) {
        if (updateState is UpdateUiState.Available && !updateNoticeShown) {
            updateNoticeShown = true
            notify(context.getString(R.string.update_available))
        }
    }
    val devUnlocked by DevMode.unlocked.collectAsStateWithLifecycle()
    // If dev mode locks while the debug route is open, the route is closed and the current tab
    // shows again.
    LaunchedEffect(devUnlocked, currentRoute) {
        if (!devUnlocked && currentRoute == "debug") currentRoute = null
    }

    val onCloseRoute = { currentRoute = null }
    // Back is intercepted only while a detail route is open, where it closes the route. With no
    // route open, back falls through to the default handler.
    BackHandler(enabled = currentRoute != null, onBack = onCloseRoute)
    // Leaving the shell signed out (the account tab's sign-out, or a forced one) shows the log-out
    // transition over the login screen.
    var wasSignedIn by remember { mutableStateOf(false) }
    LaunchedEffect(state) {
        if (wasSignedIn && state == AuthState.Unauthenticated) transitionKind = AuthTransitionKind.LOGOUT
        wasSignedIn = state == AuthState.Authenticated
    }
    val onGoHome = {
        currentRoute = null
        selectedNavKey = "nodes"
    }
    Box(Modifier.fillMaxSize()) {
        // Nothing below boot runs until boot reports Ready, so auth and navigation UI never show
        // during loading or on a boot error.
        when (val b = bootState) {
            BootState.Loading -> AuthTransition(AuthTransitionKind.BOOT, {})
            is BootState.Error -> {
                // Maps the boot fault to string resources for the title and detail. The error code
                // is shown as the request id.
                val failure: FaultPresentation = b.fault.presentation()
                BootErrorScreen(
                    title = failure.title.string(),
                    detail = failure.message.string(),
                    requestId = b.code,
                    retrying = b.retrying,
                    onRetry = boot::retry,
                )
            }
            is BootState.Ready -> {
                when (state) {
                    AuthState.Authenticated -> {
                        // The drawer opens with a swipe from the start edge, except over a detail page.
                        ModalNavigationDrawer(
                            drawerState = drawerState,
                            gesturesEnabled = currentRoute == null,
                            drawerContent = {
                                AndroidNavigationDrawer(
                                    availableUpdate = availableUpdate,
                                    routeMode = androidUiState.mode,
                                    onRouteModeChange = cfgVpnVm::setRouteMode,
                                    onOpenUpdate = {
                                        updateNoticeShown = true
                                        updateVm.openSheet()
                                        // The sheet shows in the shell: closed, the drawer leaves no scrim over it.
                                        scope.launch { drawerState.close() }
                                    },
                                )
                            },
                        ) {
                        AndroidShell(
                            selected = selectedNavKey,
                            onSelect = { selectedNavKey = it },
                            snackbarHostState = snackbarHostState,
                            showBadge = updateState is UpdateUiState.Available,
                            wide = false,
                            // The route-mode sheet, the shared confirm dialog and the changelog, over everything.
                            overlay = {
                                NautilusAppOverlays(
                                    cfgVpnVm, context, availableUpdate, showChangelog, updateVm, scope, showModeSheet, uiState,
                                    snackbarHostState, confirmSpec,
                                )
                            },
                        ) {
                            // The detail route over the tab, or the tab.
                            NautilusAppBoxContent(
                                scope, onCloseRoute, routeState, tabState, devUnlocked, {}, uiState, onDisconnectClick,
                                subscriptionVm, onConnectClick, context, { devModeTap(context, scope, snackbarHostState) },
                                availableUpdate, showChangelog, updateVm, updateStateHolder, model, snackbarHostState,
                                showModeSheet, confirmSpec, manualUpdateCheck, routeState, tabState,
                            ).invoke(this)
                            // The update sheet is shown for every non-Idle update state, including
                            // Downloading and ReadyToInstall, and is drawn above the route or tab
                            // content.
                            updateState
                                .takeIf { it !is UpdateUiState.Idle }
                                ?.let { update ->
                                    AndroidUpdateSheet(
                                        state = update,
                                        onDismiss = updateVm::dismissSheet,
                                        onInstall = updateVm::install,
                                        onOpenInstaller = updateVm::openInstaller,
                                        onDownload = updateVm::download,
                                    )
                                }
                        }
                        }
                    }
                    AuthState.Unauthenticated -> {
                        // On successful login, navigation resets to the nodes tab with no route
                        // and the app transition overlay is queued.
                        AuthScreen(model, b.config) {
                            selectedNavKey = "nodes"
                            currentRoute = null
                            transitionKind = AuthTransitionKind.APP
                        }
                    }
                    else -> AuthTransition(AuthTransitionKind.BOOT, {})
                }
                // Drawn after the auth content inside the Box, so the overlay covers it. Its
                // completion callback clears transitionKind, which removes the overlay.
                transitionKind?.let { kind ->
                    AuthTransition(kind) {
                        if (state == AuthState.Authenticated) launchSplashServed = true
                        transitionKind = null
                    }
                }
                // Keyed on both values, so a splash marked as served while auth has already
                // changed is reset again.
                LaunchedEffect(state, launchSplashServed) {
                    if (state != AuthState.Authenticated) launchSplashServed = false
                }
            }
        }
    }
}
