package io.nautilus.android.viewmodel

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import io.nautilus.android.client.settings.BoolKey
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.IntKey
import io.nautilus.android.client.settings.SettingKey
import io.nautilus.android.client.settings.StringKey
import io.nautilus.android.client.settings.StringSetKey
import io.nautilus.android.ui.components.UiText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.xflash.android.R

/**
 * Writes a single setting to the store and reports the outcome to [events]:
 * a saved message when [notifyOnSuccess] is set, a failure message otherwise.
 */
class SaveSettingAction(
    private val store: DataStoreSettingsStore,
    private val key: SettingKey<*>,
    private val value: Any,
    private val notifyOnSuccess: Boolean,
    private val wasInvalid: Boolean,
    private val wasClamped: Boolean,
    private val labelRes: Int,
    private val events: MutableSharedFlow<in UiText>,
) {
    suspend fun execute(scope: CoroutineScope) {
        val outcome = runCatching {
            store.dataStore.edit { prefs ->
                @Suppress("UNCHECKED_CAST")
                prefs[key.prefKey as Preferences.Key<Any>] = value
            }
            Unit
        }
        // A successful save with notifyOnSuccess off emits nothing.
        if (outcome.isSuccess && notifyOnSuccess) {
            // wasInvalid takes precedence over wasClamped. Its message shows the value without the
            // label.
            val msg = when {
                wasInvalid -> UiText.Res(R.string.cfg_saved_invalid_fmt, listOf(value))
                wasClamped ->
                    UiText.Res(R.string.cfg_saved_clamped_fmt, listOf(UiText.Res(labelRes), value))
                else -> UiText.Res(R.string.cfg_saved_fmt, listOf(UiText.Res(labelRes)))
            }
            // tryEmit never suspends. If the flow has no free buffer slot, it returns false and
            // the message is dropped.
            events.tryEmit(msg)
        }
        if (outcome.isFailure) {
            // A failed save is reported whatever notifyOnSuccess is.
            events.tryEmit(UiText.Res(R.string.cfg_save_failed_fmt, listOf(UiText.Res(labelRes))))
        }
    }
}

/** The DataStore key a setting lives under: the one [DataStoreSettingsStore] reads it from. */
internal val SettingKey<*>.prefKey: Preferences.Key<*>
    get() = when (this) {
        is BoolKey -> booleanPreferencesKey(name)
        is IntKey -> intPreferencesKey(name)
        is StringKey -> stringPreferencesKey(name)
        is StringSetKey -> stringSetPreferencesKey(name)
    }

/**
 * Saves [value] under [key] in [scope] and tells [events] how it went: the settings screens' save
 * (see [SaveSettingAction]). [labelRes] names the setting in the message.
 */
fun saveSetting(
    scope: CoroutineScope, store: DataStoreSettingsStore, events: MutableSharedFlow<in UiText>,
    key: SettingKey<*>, value: Any, labelRes: Int,
    notifyOnSuccess: Boolean, wasClamped: Boolean, wasInvalid: Boolean,
) {
    scope.launch {
        SaveSettingAction(store, key, value, notifyOnSuccess, wasInvalid, wasClamped, labelRes, events).execute(this)
    }
}
