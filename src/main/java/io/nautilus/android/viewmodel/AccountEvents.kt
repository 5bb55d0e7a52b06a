package io.nautilus.android.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/** A hand-off to the account screen: a path to open inside the app, or a link to open outside it. */
sealed interface HandoffEvent {
    data class TokenHandoff(val path: String) : HandoffEvent

    data class Open(val url: String) : HandoffEvent
}

/**
 * A request of the agent page to the account screen: select a node (and, when [SelectNode.arm] is
 * set, show it on the nodes tab), open the panel, or read the nodes again.
 */
sealed interface NodeEvent {
    data class SelectNode(val groupId: String, val nodeId: String, val arm: Boolean) : NodeEvent

    data object OpenPanel : NodeEvent

    data object UpdateNodes : NodeEvent
}

/** Hand-offs for the account screen. Nothing in this build sends one, so the stream is empty. */
val AccountViewModel.handoffEvents: Flow<HandoffEvent> get() = emptyFlow()

/** Node requests of the agent page. Nothing in this build sends one, so the stream is empty. */
val AccountViewModel.nodeEvents: Flow<NodeEvent> get() = emptyFlow()

/**
 * Called each time the account screen opens. The account side keeps no list of installed apps in
 * this build (the per-app bypass screen reads its own), so there is nothing to read again.
 */
fun AccountViewModel.refreshInstalledApps() = Unit
