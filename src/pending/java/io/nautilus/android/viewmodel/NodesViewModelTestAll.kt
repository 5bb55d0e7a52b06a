package io.nautilus.android.viewmodel

import java.util.concurrent.CancellationException

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Test-all run of [NodesViewModel]: one latency sweep over [group], then a per-node retest
 * of the nodes the sweep returned no delay for. [quiet] suppresses the failure toast.
 */
internal suspend fun NodesViewModel.testAllBody(generation: Long, group: String, quiet: Boolean) {
    // A run whose generation is already stale changes nothing, not even the pending flags.
    if (!isCurrentAccessGeneration(generation)) return
    // Every node shows a pending state at once while the sweep runs.
    testingAll = true
    merged = merged.map { it.copy(testing = true) }
    publish()
    val urlTestResult = runCatching { client.urlTest(group) }
    // A newer access generation started mid-flight: do NOT apply these latencies or
    // fire a toast — drop this run entirely.
    if (!isCurrentAccessGeneration(generation)) return
    // A failed sweep surfaces a toast, unless quiet.
    urlTestResult.exceptionOrNull()?.let {
        // runCatching also catches cancellation; rethrowing it keeps the run cancellable instead
        // of reporting a failed test.
        if (it is CancellationException) throw it
        if (!quiet) _events.tryEmit(TEST_FAILED_TOAST)
    }
    val delays = urlTestResult.getOrNull()
    // After a failed sweep only the pending flag is cleared; earlier delays and tested flags stay.
    val testFailed = urlTestResult.isFailure
    merged =
        merged.map { n ->
            if (testFailed) n.copy(testing = false) else n.copy(delayMs = delays?.get(n.name), testing = false, tested = true)
        }
    // Nodes the sweep returned no delay for are retested one by one, at most six at a
    // time. Only runs after a successful sweep.
    val stragglerNames =
        if (testFailed) {
            emptyList()
        } else {
            // After a successful sweep every node is tested, so this picks nodes missing from the
            // delay map or mapped to null.
            merged.filter { it.tested && it.delayMs == null }.map { it.name }
        }
    if (stragglerNames.isNotEmpty()) {
        val namesSet = stragglerNames.toSet()
        merged =
            merged.map { if (it.name in namesSet) it.copy(testing = true) else it }
        publish()
        val semaphore = Semaphore(6)
        val results =
            coroutineScope {
                // coroutineScope waits for every retest; one failing retest cancels the others and
                // its exception leaves this function.
                stragglerNames.map { name ->
                    async { semaphore.withPermit { name to client.testNodeAveragedMs(name) } }
                }.awaitAll()
            }
        val byName = results.toMap()
        if (!isCurrentAccessGeneration(generation)) return
        merged =
            merged.map { n -> if (n.name in byName) n.copy(delayMs = byName[n.name], testing = false) else n }
    }
    testingAll = false
    publish()
    // Refresh the shared node selection state.
    selectionRepo.refresh()
}
