/*
 * Tests one node under a permit from the shared semaphore, pairing its name with the result, or
 * null when the test throws.
 */
package io.nautilus.android.viewmodel

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import java.util.concurrent.CancellationException

private suspend fun NodesViewModel.testNodeRetried(
    name: String,
    sem: Semaphore,
): Pair<String, Int?> {
    val ms =
        sem.withPermit {
            // withPermit releases the permit even when the error is rethrown.
            val result = runCatching { client.testNode(name) }
            // Cancellation must propagate; other failures just yield no latency.
            val error = result.exceptionOrNull()
            if (error is CancellationException) throw error
            result.getOrNull()
        }
    return name to ms
}
