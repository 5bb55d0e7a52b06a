package io.nautilus.android.viewmodel

import android.content.pm.PackageManager
import androidx.compose.ui.graphics.ImageBitmap
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.SettingKeys
import io.nautilus.android.data.AppEntry
import io.nautilus.android.data.PackageManagerAppsSource
import io.nautilus.android.data.PmAppIconLoader
import io.nautilus.android.ui.components.UiText
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.xflash.android.R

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
    internal val selfPackageName: String = "org.xflash.android"
    internal val excludeSelf = true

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

    /** One-shot UI events: an [Event] or a [UiText] message. */
    private val _events = MutableSharedFlow<Any>(extraBufferCapacity = 8)
    /**
     * With no replay, collectors only see events sent while subscribed.
     */
    val events: SharedFlow<Any> = _events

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

    /** The search field's text; [filtered] follows it. */
    fun setQuery(query: String) {
        _query.value = query
    }

    /** Puts [app] in the bypass set or takes it out, and says which (or that the save failed). */
    fun toggle(app: AppEntry, on: Boolean) {
        viewModelScope.launch {
            val saved = runCatching {
                store.dataStore.edit { prefs ->
                    val key = stringSetPreferencesKey(SettingKeys.bypassApps.name)
                    val current = prefs[key] ?: SettingKeys.bypassApps.default
                    val updated = if (on) current + app.pkg else current - app.pkg
                    prefs[key] = if (excludeSelf) updated - selfPackageName else updated
                }
            }
            val message = when {
                saved.isFailure -> R.string.routing_save_failed
                on -> R.string.routing_bypass_added
                else -> R.string.routing_bypass_removed
            }
            _events.tryEmit(UiText.Res(message))
        }
    }

    /** The app's icon for its row; null when it cannot be loaded. */
    suspend fun loadIcon(pkg: String): ImageBitmap? = icons.load(pkg)

    /**
     * Drops bypass entries whose package is no longer installed (the tunnel cannot exclude a
     * package the system does not know) and reports how many.
     */
    private suspend fun reconcilePaths() {
        val pm = source.context.packageManager
        var orphaned = 0
        val saved = runCatching {
            store.dataStore.edit { prefs ->
                val key = stringSetPreferencesKey(SettingKeys.bypassApps.name)
                val current = prefs[key] ?: return@edit
                // Only a package the system says it does not know goes; any other failure keeps it.
                val kept = current.filterTo(HashSet()) { pkg ->
                    runCatching { pm.getPackageInfo(pkg, 0) }.exceptionOrNull() !is PackageManager.NameNotFoundException
                }
                orphaned = current.size - kept.size
                if (orphaned > 0) prefs[key] = kept
            }
        }
        if (saved.isSuccess && orphaned > 0) _events.tryEmit(Event.PathsOrphaned(orphaned))
    }

    sealed interface Event {
        data class PathsOrphaned(val count: Int) : Event
    }
}
