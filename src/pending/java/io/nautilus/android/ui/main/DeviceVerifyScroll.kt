package io.nautilus.android.ui.main

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.layout.LazyLayoutSemanticsModifierNode

/**
 * Runs a default-priority scroll on the list state behind [node], moving to
 * the item given by [cooldownSeconds].
 */
internal class DeviceVerifyScroll(
    private val node: LazyLayoutSemanticsModifierNode,
    private val cooldownSeconds: Int,
) {
    suspend fun run() {
        val semantic = node.state
        val listState = semantic.state
        // Runs under the list's scroll mutex at Default priority, so a user drag or a
        // higher-priority scroll cancels it.
        listState.scroll(scrollPriority = MutatePriority.Default) {
            scrollToCooldown(listState, cooldownSeconds)
        }
    }
}
