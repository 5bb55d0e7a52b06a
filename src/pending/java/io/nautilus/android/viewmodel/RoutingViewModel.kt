package io.nautilus.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.SettingKeys
import io.nautilus.android.data.AppEntry
import io.nautilus.android.data.PackageManagerAppsSource
import io.nautilus.android.data.PmAppIconLoader
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Drives the app routing screen.
 */
class RoutingViewModel(
    private val source: PackageManagerAppsSource,
    private val store: DataStoreSettingsStore,
    private val icons: PmAppIconLoader,
) : ViewModel() {

    /**
     * The exposed bypass set always drops this package while excludeSelf is true.
     */
    private val selfPackageName: String = "org.xflash.android"
    private val excludeSelf = true

    private val _apps = MutableStateFlow<List<AppEntry>>(emptyList())
    val apps: StateFlow<List<AppEntry>> = _apps
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query

    /**
     * Installed apps narrowed by the search query, matched on label or package name.
     */
    val filtered = combine(apps, query) { list, q ->
        val needle = q.trim()
        // A blank or whitespace-only query keeps the full list, and trimming lets " maps " match a
        // label of "Maps".
        if (needle.isEmpty()) list else list.filter {
            it.label.contains(needle, ignoreCase = true) ||
                it.pkg.contains(needle, ignoreCase = true)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Current bypass set from the datastore. */
    val bypass = store.flow(SettingKeys.bypassApps)
        .map { it.toSet() - (if (excludeSelf) selfPackageName else "") }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    /** One-shot UI events. */
    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 8)
    /**
     * With no replay, collectors only see events sent while subscribed.
     */
    val events: SharedFlow<Event> = _events

    /**
     * Each step runs in its own coroutine, so neither waits on the other, and both are cancelled
     * when the view model is cleared.
     */
    init {
        load()
        viewModelScope.launch { reconcilePaths() }
    }

    /** Fetches the installed-app list; falls back to an empty list on failure. */
    private fun load() {
        viewModelScope.launch {
            _apps.value = runCatching { source.installed() }
                .getOrElse { emptyList() }
            // Written after the list, so loading turns false only once apps holds the result,
            // fetched or empty, and a failed fetch still clears it.
            _loading.value = false
        }
    }

    sealed interface Event {
        data class PathsOrphaned(val count: Int) : Event
    }
}
