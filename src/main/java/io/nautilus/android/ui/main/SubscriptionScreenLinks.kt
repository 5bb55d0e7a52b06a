package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.ui.platform.UriHandler
import io.nautilus.android.ui.components.resolve
import io.nautilus.android.viewmodel.SubscriptionPlanViewModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.xflash.android.R

/**
 * While the Subscription tab is shown: opens each panel link the plan view model resolves with
 * [uriHandler] (saying so when no browser can), and shows each of its messages, e.g. that the
 * panel website is not configured.
 */
suspend fun SubscriptionPlanViewModel.handleLinks(uriHandler: UriHandler, context: Context) {
    coroutineScope {
        launch { events.collect { showToast(context, it.message.resolve(context)) } }
        openUrl.collect { url ->
            runCatching { uriHandler.openUri(url) }
                .onFailure { showToast(context, context.getString(R.string.common_cannot_open_browser)) }
        }
    }
}
