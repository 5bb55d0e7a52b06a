package io.nautilus.android.viewmodel

import io.nautilus.android.viewmodel.NodesViewModelKt.TEST_FAILED_TOAST
import kotlinx.coroutines.CancellationException

/**
 * Marks [server] as being tested, runs the test through the client and stores the outcome.
 * Nothing is touched while [generation] is not the current access generation.
 */
internal suspend fun testNodeBody(
    model: NodesViewModel,
    server: String,
    generation: Long,
) {
    if (!model.isCurrentAccessGeneration(generation)) return
    model.merged = model.merged.map { node ->
        if (node.name == server) node.copy(testing = true) else node
    }
    model.publish()
    val result = runCatching { model.client.testNode(server) }
    // The generation is checked again after the suspending test, so a run that went stale
    // meanwhile changes nothing.
    if (!model.isCurrentAccessGeneration(generation)) return
    // runCatching also catches cancellation; it is rethrown so the coroutine still ends without a
    // toast.
    result.exceptionOrNull()?.let { failure ->
        if (failure is CancellationException) throw failure
        model._events.tryEmit(TEST_FAILED_TOAST)
    }
    model.merged = model.merged.map { node ->
        if (node.name == server) {
            if (result.isSuccess) {
                node.copy(delayMs = result.getOrNull(), testing = false, tested = true)
            } else {
                // A failed test only clears testing, keeping any earlier delayMs and
                // tested.
                node.copy(testing = false)
            }
        } else {
            node
        }
    }
    model.publish()
}
