package io.nautilus.android.ui.main

import android.content.Context
import android.widget.Toast
import androidx.compose.ui.platform.AndroidUriHandler
import io.nautilus.android.`DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`
import io.nautilus.android.NautilusApplication
import io.nautilus.android.client.internal.RealNautilusClient
import io.nautilus.android.client.internal.getProxies
import io.nautilus.android.client.internal.selectProxy
import io.nautilus.android.client.panel.nodes.NodeSelectionRepository
import org.xflash.android.R

/**
 * Runs the account screen's state changes. Nothing in this build runs a transition they could
 * race, so [block] runs at once.
 */
internal object TransitionGuard {
    fun run(block: () -> Unit) = block()
}

/**
 * The agent bridge's state, which the account screen resets before it leaves for the browser.
 * Nothing in this build sets or reads it beyond that reset.
 */
internal object ControlRuntime {
    var lastCall: String? = null
    var bridgeSessionActive = false
}

/** Shows [text] as a short toast. */
internal fun showToast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/** Opens [url] in the browser; when no app can open it, says so. */
fun openExternalLink(context: Context, url: String) {
    runCatching { AndroidUriHandler(context).openUri(url) }
        .onFailure { showToast(context, context.getString(R.string.common_cannot_open_browser)) }
}

/**
 * Selects [nodeId] in the core's group [groupId] as the nodes tab does, through the node selection
 * the app shares, and then, when [arm] is set, shows the nodes tab through [onNavigate].
 */
suspend fun selectAgentNode(
    groupId: String,
    nodeId: String,
    arm: Boolean,
    onNavigate: (String) -> Unit,
    context: Context,
) {
    val client = context.singletons.realNautilusClientProvider.get() as RealNautilusClient
    context.nodeSelection.select(
        group = groupId,
        name = nodeId,
        invoke = { client.selectProxy(groupId, nodeId) },
        refreshSnapshot = { client.getProxies() },
    )
    if (arm) onNavigate("nodes")
}

/**
 * Reads the nodes again from the core; with [forcePing] the node in use is probed anew (the
 * read then runs in the node selection's own scope). [onDone] runs once the request is made.
 */
suspend fun Context.requestNodeRefresh(forcePing: Boolean, onDone: (() -> Unit)?) {
    if (forcePing) nodeSelection.invalidate() else nodeSelection.refresh()
    onDone?.invoke()
}

/** The app's singleton component, as its Application built it. */
private val Context.singletons: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`
    get() = (applicationContext as NautilusApplication).generatedComponent()
        as `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`

private val Context.nodeSelection: NodeSelectionRepository
    get() = singletons.nodeSelectionRepositoryProvider.get() as NodeSelectionRepository
