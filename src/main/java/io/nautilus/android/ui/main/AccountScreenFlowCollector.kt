package io.nautilus.android.ui.main

import android.content.Context
import androidx.compose.ui.platform.AndroidUriHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import org.xflash.android.R

/**
 * Opens each emitted URL. When it cannot be opened, a visible error is raised
 * instead of failing silently.
 */
internal class AccountScreenFlowCollector(
    scope: CoroutineScope,
    private val uriHandler: AndroidUriHandler,
    private val onError: (String) -> Unit,
    private val context: Context,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Any throwable from openUri, such as no app able to handle the link, goes to onError, and
        // the next URL is still handled.
        runCatching { uriHandler.openUri(value) }
            .onFailure { onError(context.getString(R.string.common_cannot_open_browser)) }
    }
}
