/*
 * Chooses the single screen that fills the main box. It checks the secondary route string first
 * and falls back to the selected bottom-bar tab. Shared mutable state (route, tab, home UI,
 * confirm dialog, account flags, update status) is held here and passed into helper factories such
 * as navigateWithSnackbar, routeSetter, homeAction and accountAction, which build each screen's
 * callbacks. Reading these states inside invoke makes Compose recompose when they change.
 * Implementing the composable BoxScope function type lets an instance be passed wherever box
 * content is expected.
 */
package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.client.update.AppUpdate
import io.nautilus.android.update.UpdateUiState
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.SubscriptionGateViewModel
import io.nautilus.android.viewmodel.UpdateViewModel
import kotlinx.coroutines.CoroutineScope

@Suppress("LongParameterList")
class NautilusAppBoxContent(
    private val scope: CoroutineScope,
    private val onMenu: () -> Unit,
    private val routeState: MutableState<String?>,
    private val tabState: MutableState<String>,
    private val isDebug: Boolean,
    private val onAddConnection: () -> Unit,
    private val homeState: MutableState<AndroidUiState>,
    private val onAction: () -> Unit,
    private val subscriptionModel: SubscriptionGateViewModel,
    private val onSubscribe: () -> Unit,
    private val context: Context,
    private val onHomeMore: () -> Unit,
    private val update: AppUpdate?,
    private val updateStatus: MutableState<Boolean>,
    private val updateModel: UpdateViewModel,
    private val updateUiState: State<UpdateUiState>,
    private val authModel: AuthViewModel,
    private val snackbarState: SnackbarHostState,
    private val dialogState: MutableState<Boolean>,
    private val accountState: MutableState<ConfirmSpec?>,
    private val updateDismissed: MutableState<Boolean>,
    private val accountFlag: MutableState<String?>,
    private val accountFlag2: MutableState<String>,
) : @Composable (BoxScope) -> Unit {
    /**
     * Draws at most one screen per composition. If routeState matches none of the checked routes
     * and tabState matches none of the tabs, the box stays empty. Setting routeState back to a
     * value outside this list therefore reveals whichever tab is selected.
     */
    @Composable
    override fun invoke(boxScope: BoxScope) {
        // Secondary routes take precedence over the bottom-bar tab.
        if (routeState.value == "routing") {
            // Each screen gets its own navigateWithSnackbar handler, told apart by the integer
            // passed with the shared scope and snackbar state.
            RoutingScreen(navigateWithSnackbar(scope, snackbarState, 0), onMenu)
        } else if (routeState.value == "providers") {
            // This screen gets both an auth route setter and a tab-aware routeSetter, so it can
            // change either the route alone or the route together with the tab.
            ResourcesHubScreen(
                navigateWithSnackbar(scope, snackbarState, 6),
                onMenu,
                authRouteSetter(routeState, 19),
                routeSetter(routeState, tabState, 2),
            )
        } else if (routeState.value == "providers-geo") {
            GeoDbScreen(
                navigateWithSnackbar(scope, snackbarState, 11),
                toolsRouteSetter(routeState, 1),
                routeSetter(routeState, tabState, 3),
            )
        } else if (routeState.value == "providers-rulesets") {
            RuleProvidersScreen(
                navigateWithSnackbar(scope, snackbarState, 12),
                toolsRouteSetter(routeState, 2),
                routeSetter(routeState, tabState, 4),
            )
        } else if (routeState.value == "providers-rules") {
            SubscriptionRulesScreen(
                navigateWithSnackbar(scope, snackbarState, 1),
                toolsRouteSetter(routeState, 3),
                routeSetter(routeState, tabState, 5),
            )
        } else if (routeState.value == "logs") {
            LogsScreen(onMenu)
        } else if (routeState.value == "debug" && isDebug) {
            // This branch is reached only when isDebug is true. In other builds a "debug" route
            // fails this check and falls through to the tab branches, so the current tab is shown
            // instead.
            DebugInfoScreen(
                navigateWithSnackbar(scope, snackbarState, 2),
                onMenu,
                toolsRouteSetter(routeState, 4),
            )
        } else if (routeState.value == "debug-config" && isDebug) {
            // The debug config route is gated on isDebug in the same way as the debug info route
            // above.
            DebugConfigScreen(toolsRouteSetter(routeState, 5))
        } else if (routeState.value == "conns") {
            ConnsScreen(
                navigateWithSnackbar(scope, snackbarState, 3),
                onMenu,
                onAddConnection,
            )
        } else if (routeState.value == "cfg-vpn") {
            CfgVpnScreen(
                navigateWithSnackbar(scope, snackbarState, 4),
                onMenu,
            )
        } else if (routeState.value == "cfg-app") {
            CfgAppScreen(
                navigateWithSnackbar(scope, snackbarState, 5),
                onMenu,
            )
        } else if (tabState.value == "home") {
            // The onConnect and onCancel handlers come from two separate homeAction calls with the
            // same arguments. Both calls share homeState and accountState with the account tab.
            HomeScreen(
                homeState,
                onTap = logsAction(tabState, 29),
                onBrandTap = onHomeMore,
                onConnect = homeAction(
                    homeState,
                    onAction,
                    subscriptionModel,
                    onSubscribe,
                    context,
                    scope,
                    snackbarState,
                    routeState,
                    tabState,
                    accountState,
                ),
                onCancel = homeAction(homeState, onAction, subscriptionModel, onSubscribe, context, scope, snackbarState, routeState, tabState, accountState),
            )
        } else if (tabState.value == "nodes") {
            NodesScreen(
                navigateWithSnackbar(scope, snackbarState, 7),
                routeSetter = routeSetter(routeState, tabState, 1),
            )
        } else if (tabState.value == "sub") {
            // The first argument is a lambda that ignores its Boolean and does nothing.
            SubscriptionScreen(
                { _: Boolean -> },
                subscriptionNavigator(scope, snackbarState, context),
            )
        } else if (tabState.value == "tools") {
            val onNavigate = authRouteSetter(routeState, 9)
            val onOpenRoute = authRouteSetter(routeState, 20)
            val versionName = update?.versionName
            val hasUpdate = update != null
            val value = updateUiState.value
            // Checking is matched by equality, while the other states are matched by type. Any
            // other UpdateUiState maps to Available.
            val phase = if (value == UpdateUiState.Checking) {
                UpdateDownloadPhase.Checking
            } else if (value is UpdateUiState.Downloading) {
                UpdateDownloadPhase.Downloading
            } else if (value is UpdateUiState.ReadyToInstall) {
                UpdateDownloadPhase.ReadyToInstall
            } else {
                UpdateDownloadPhase.Available
            }
            val downloadingForProgress =
                updateUiState.value as? UpdateUiState.Downloading
            // Progress is the fraction of bytes downloaded. For example, 5_242_880 of 10_485_760
            // gives 0.5. When totalBytes is zero or negative, or the state is not Downloading,
            // progress is 0f, which also avoids dividing by zero.
            val progress = if (downloadingForProgress != null) {
                val totalBytes = downloadingForProgress.totalBytes
                if (totalBytes > 0L) downloadingForProgress.downloadedBytes.toFloat() / totalBytes else 0f
            } else {
                0f
            }
            // The state value is read again for each byte count. Both counts default to 0L outside
            // the Downloading state.
            val downloadingForBytes =
                updateUiState.value as? UpdateUiState.Downloading
            val progressDownloadedBytes = downloadingForBytes?.downloadedBytes ?: 0L
            val downloadingForTotal =
                updateUiState.value as? UpdateUiState.Downloading
            val progressTotalBytes = downloadingForTotal?.totalBytes ?: 0L
            // update may be null here. ToolsScreen learns whether an update exists from hasUpdate,
            // which is computed above.
            val onUpdate = updateAction(update, updateModel, updateStatus, updateDismissed)
            // A bound method reference, so cancelling goes directly to this view model instance.
            val onCancelDownload = updateModel::cancelDownload
            // The install handler receives the live update state, so it can read the current value
            // when invoked.
            val onInstallUpdate = logsDownloadAction(updateModel, context, updateUiState)
            ToolsScreen(
                onNavigate,
                onOpenRoute,
                hasUpdate,
                versionName,
                phase,
                progress,
                progressDownloadedBytes,
                progressTotalBytes,
                onUpdate,
                onCancelDownload,
                onInstallUpdate,
            )
        } else if (tabState.value == "account") {
            // accountAction receives the same homeState, onAction and accountState as homeAction,
            // so account actions and the home screen work on shared state.
            AccountScreen(
                navigateWithSnackbar(scope, snackbarState, 10),
                accountAction(
                    context,
                    homeState,
                    onAction,
                    authModel,
                    accountFlag,
                    accountFlag2,
                    accountState,
                ),
            )
        }
    }
}
