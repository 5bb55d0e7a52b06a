package io.nautilus.android.viewmodel

import io.nautilus.android.ui.components.UiText
import org.xflash.android.R

/**
 * Coroutine body of a confirmed account action. `kind`: 0 = delete the
 * session identified by `uuid`, else open the panel via SSO for it.
 */
internal class AccountViewModelKickLambda(
    private val model: io.nautilus.android.viewmodel.AccountViewModel,
    private val uuid: String,
    private val kind: Int,
) {
    suspend fun run() {
        when (kind) {
            // Kind 0 passes no extra arguments to runDelete. Any nonzero kind takes the SSO path.
            0 -> model.runDelete(uuid, null, null)
            else -> {
                when (val outcome = model.panelSsoLinker.resolve(uuid)) {
                    is PanelLinkOutcome.Open -> model._openUrl.emit(outcome.url)
                    PanelLinkOutcome.NotConfigured ->
                        model._events.tryEmit(UiText.Res(R.string.account_panel_not_configured, emptyList()))
                    // The session vanished before its link resolved, so nothing opens and no
                    // message is shown.
                    PanelLinkOutcome.SessionGone -> Unit
                }
            }
        }
    }
}
