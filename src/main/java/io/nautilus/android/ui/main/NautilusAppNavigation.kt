package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.update.AppUpdate
import io.nautilus.android.ui.components.ConfirmSpec
import io.nautilus.android.ui.components.ModeLabelRes
import io.nautilus.android.ui.components.presentation
import io.nautilus.android.ui.components.resolve
import io.nautilus.android.update.UpdateUiState
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.CfgVpnViewModel
import io.nautilus.android.viewmodel.SubscriptionGateViewModel
import io.nautilus.android.viewmodel.UpdateViewModel
import io.nautilus.android.viewmodel.logout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.xflash.android.R

// The shell's navigation: a tab (the bottom bar's key) and an optional detail route over it
// ("logs", "providers-geo", ...; null shows the tab). NautilusAppBoxContent hands these callbacks to
// the screens; the ids tell its call sites apart.

/** A detail page over the tabs, by its route key; null shows the tab itself. */
typealias NautilusPage = String?

/** A bottom-bar tab, by its key. */
typealias NautilusTab = String

/** The page an invalidation notice opens: none, so the tab shows. */
val Subscription: NautilusPage = null

/** The tab that shows the subscription's status. */
const val Status: NautilusTab = "sub"

/** Shows [message] in the shell's snackbar without waiting for it. */
fun nautilusAppNotify(scope: CoroutineScope, snackbarHostState: SnackbarHostState, message: String) {
    scope.launch { snackbarHostState.showSnackbar(message) }
}

/** Shows what went wrong with an update check or download in the snackbar, until it is dismissed. */
suspend fun showUpdateFailure(snackbarHostState: SnackbarHostState, fault: AppFault, context: Context) {
    snackbarHostState.showSnackbar(fault.presentation().message.resolve(context))
}

/** A screen's messages, shown in the shell's snackbar. */
@Suppress("UNUSED_PARAMETER")
fun navigateWithSnackbar(scope: CoroutineScope, snackbarHostState: SnackbarHostState, id: Int): (String) -> Unit =
    SnackbarNotifier(scope, snackbarHostState)

/** Opens the subscription tab, closing the detail page (a screen's "view subscription"). */
@Suppress("UNUSED_PARAMETER")
fun routeSetter(routeState: MutableState<String?>, tabState: MutableState<String>, id: Int): () -> Unit =
    RouteResetAction(routeState, tabState, 6)

/** Opens the detail page its argument names (a row of the tools tab or the resources hub). */
@Suppress("UNUSED_PARAMETER")
fun authRouteSetter(routeState: MutableState<String?>, id: Int): (String) -> Unit = { route -> routeState.value = route }

/**
 * Moves between detail pages: back from a resource list to the hub (1 to 3), from debug info to its
 * config (4), and back from the config to debug info (5).
 */
fun toolsRouteSetter(routeState: MutableState<String?>, id: Int): () -> Unit = {
    routeState.value = when (id) {
        4 -> "debug-config"
        5 -> "debug"
        else -> "providers"
    }
}

/** Shows the nodes tab (29: the home screen's node). */
@Suppress("UNUSED_PARAMETER")
fun logsAction(tabState: MutableState<String>, id: Int): () -> Unit = { tabState.value = "nodes" }

/** The orb's connect or disconnect, through the subscription gate (ConnectToggleAction). */
fun homeAction(
    uiState: MutableState<AndroidUiState>,
    onDisconnect: () -> Unit,
    subscriptionModel: SubscriptionGateViewModel,
    onRequestVpnPermission: () -> Unit,
    context: Context,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    routeState: MutableState<String?>,
    tabState: MutableState<String>,
    confirmSpec: MutableState<ConfirmSpec?>,
): () -> Unit = ConnectToggleAction(
    uiState, onDisconnect, subscriptionModel, onRequestVpnPermission, context, scope, snackbarHostState, routeState, tabState, confirmSpec,
)

/** The account tab's sign-out, which asks first (LogoutRequestAction). */
fun accountAction(
    context: Context,
    uiState: MutableState<AndroidUiState>,
    onDisconnect: () -> Unit,
    authModel: AuthViewModel,
    routeState: MutableState<String?>,
    tabState: MutableState<String>,
    confirmSpec: MutableState<ConfirmSpec?>,
): () -> Unit = LogoutRequestAction(context, uiState, onDisconnect, authModel, routeState, tabState, confirmSpec)

/** Opens a purchase page in the browser; without one, says so. */
fun subscriptionNavigator(scope: CoroutineScope, snackbarHostState: SnackbarHostState, context: Context): (String) -> Unit = { url ->
    runCatching { AndroidUriHandler(context).openUri(url) }
        .onFailure { nautilusAppNotify(scope, snackbarHostState, context.getString(R.string.common_cannot_open_browser)) }
}

/** The tools tab's update row: the changelog of a known update, or a check (UpdateDetailsOpener). */
fun updateAction(
    update: AppUpdate?,
    updateModel: UpdateViewModel,
    changelogVisible: MutableState<Boolean>,
    manualUpdateCheck: MutableState<Boolean>,
): () -> Unit = UpdateDetailsOpener(update, updateModel, changelogVisible, manualUpdateCheck)

/** The tools tab's install of a downloaded update. */
@Suppress("UNUSED_PARAMETER")
fun logsDownloadAction(updateModel: UpdateViewModel, context: Context, updateUiState: State<UpdateUiState>): () -> Unit =
    updateModel::install

/** The route-mode sheet's choice: saves the mode, closes the sheet and says which mode is on. */
internal class ModeSelectAction(
    private val cfgVpnViewModel: CfgVpnViewModel,
    private val context: Context,
    private val showModeSheet: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val classId: Int,
) : (String) -> Unit {
    override fun invoke(mode: String) {
        cfgVpnViewModel.setRouteMode(mode)
        showModeSheet.value = false
        val label = ModeLabelRes[mode]?.let(context::getString) ?: mode
        nautilusAppNotify(scope, snackbarHostState, context.getString(R.string.mode_switched_fmt, label))
    }
}

/**
 * The sign-out once confirmed: disconnects first when a connection is up or coming up, closes the
 * detail page, puts the nodes tab back for the next sign-in and signs out.
 */
internal class LogoutConfirmAction(
    private val uiState: MutableState<AndroidUiState>,
    private val onDisconnect: () -> Unit,
    private val authModel: AuthViewModel,
    private val detailPage: MutableState<String?>,
    private val route: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (uiState.value.connected || uiState.value.connecting) onDisconnect()
        detailPage.value = null
        route.value = "nodes"
        authModel.viewModelScope.launch { authModel.logout() }
    }
}
