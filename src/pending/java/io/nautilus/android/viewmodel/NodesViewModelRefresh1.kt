/*
 * Reloads the parsed node config off the caller's thread, drops stale refreshes, and publishes
 * either an empty state with its reason or the overlaid node list.
 */
package io.nautilus.android.viewmodel

import kotlinx.coroutines.withContext

private suspend fun NodesViewModel.refreshNodes(
    myGeneration: Long,
) {
    val parsed =
        withContext(ioDispatcher) {
            configService.readOpenClashConfigParsed().getOrNull()
        }
    // If refreshGeneration moved on during the read, this result is stale and is dropped.
    if (myGeneration != refreshGeneration) return
    if (subscriptionUnavailableReason != null) return
    if (parsed == null) {
        parsedNodes = emptyList()
        merged = emptyList()
        selectGroup = null
        emptyReason = EmptyReason.NoConfig
        publish()
        return
    }
    // A config that reads but yields no nodes counts as a parse failure.
    if (parsed.isEmpty()) {
        parsedNodes = emptyList()
        merged = emptyList()
        selectGroup = null
        emptyReason = EmptyReason.ParseFailed
        publish()
        return
    }
    parsedNodes = parsed
    overlayAndPublish()
}
