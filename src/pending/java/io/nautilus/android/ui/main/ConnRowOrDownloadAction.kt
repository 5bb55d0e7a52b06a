package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import io.nautilus.android.client.update.AppUpdate
import io.nautilus.android.update.UpdateCheckCoordinator
import io.nautilus.android.update.UpdateUiState
import io.nautilus.android.viewmodel.ConnRowUi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Two-argument action shared by two call sites.
 *
 * [classId] selects what [invoke] does:
 * - 0: content slot that composes [ConnRow] with [first] (the row), [key],
 *   [second] (the resolver) and [third] (the click callback).
 * - 1: `(bytesDownloaded, contentLength)` progress callback of a download. It
 *   publishes a `Downloading` state only while [key] still equals the
 *   coordinator's `downloadGeneration` and [second] (the scope) is active, so a
 *   stale or cancelled download can't overwrite a newer one's state.
 */
class ConnRowOrDownloadAction(
    private val classId: Int,
    private val first: Any,
    private val key: Long,
    private val second: Any,
    private val third: Any,
) : (Any?, Any?) -> Unit {
    /**
     * Any classId other than 0 takes the download branch. A wrong argument type fails with
     * ClassCastException here at the cast, not at construction.
     */
    override fun invoke(p1: Any?, p2: Any?) {
        @Suppress("UNCHECKED_CAST")
        when (classId) {
            0 -> {
                val ui = first as ConnRowUi
                val resolver = second as AppInfoResolver
                val onSelect = third as () -> Unit
                // p2 is unused when composing a row.
                val composer = p1 as GapComposer
                ConnRow(ui, key, resolver, onSelect, composer, Updater.updateChangedFlags(1))
            }
            else -> {
                val coordinator = first as UpdateCheckCoordinator
                val scope = second as CoroutineScope
                val update = third as AppUpdate
                // Both values must be non-null Longs, since a null fails the cast.
                val bytesDownloaded = p1 as Long
                val contentLength = p2 as Long
                // Both checks must pass before writing, so a superseded or cancelled download
                // never replaces the current state.
                if (coordinator.downloadGeneration == key && scope.isActive) {
                    coordinator._state.value = UpdateUiState.Downloading(update, bytesDownloaded, contentLength)
                }
            }
        }
    }
}
