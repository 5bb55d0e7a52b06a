package io.nautilus.android.ui.main

import io.nautilus.android.viewmodel.LogSrc
import io.nautilus.android.viewmodel.LogViewModel
import kotlinx.coroutines.flow.update

// ── Log viewer ──────────────────────────────────────────────────────────────

/** Thunks for the LogViewModel captured by LogsScreen. */
class LogsScreenViewModelAction(
    private val model: LogViewModel,
    private val classId: Int,
) : () -> Any? {
    override operator fun invoke(): Any? = when (classId) {
        0 ->  run {
            // Snapshot the current logs when pausing, then toggle the pause flag
            if (!model.paused.value) {
                // Snapshots are taken only when going from running to paused, before the flag
                // flips.
                model.snapApp = model.appLog.entries.value
                model.snapKernel = model.client.recentKernelLogs.value
            }
            // update applies the toggle atomically on the flow.
            model.paused.update { !it } }
        else ->  run {
            // Only the ring of the selected source is cleared, so the other log stays.
            when (model.src.value) {
                LogSrc.APP -> synchronized(model.appLog.ring) { model.appLog.ring.value = emptyList() }
                LogSrc.KERNEL -> model.client.kernelLogRing.clear()
            } }
    }
}
