/*
 * Reads a setting's effective value, passes it through transform and writes the result back into
 * the mutable preferences. The value is the stored user value, else the parsed env override, else
 * the key's default. The key's kind picks which typed preferences key receives the write.
 */
package io.nautilus.android.ui.main

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import io.nautilus.android.client.settings.BoolKey
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.IntKey
import io.nautilus.android.client.settings.SettingKey
import io.nautilus.android.client.settings.StringKey
import io.nautilus.android.client.settings.StringSetKey

// Current value is the user's setting, else the env override, else the key's default.
@Suppress("UNCHECKED_CAST")
private suspend fun authScreenApplyPreference(store: DataStoreSettingsStore, key: SettingKey<*>, prefs: MutablePreferences, transform: (Any?) -> Any?) {
    val user = store.readUser(key, prefs)
    val env = store.parseEnv(key, store.env.get(key.name))
    val default = key.default
    // Each null falls through to the next source. For example, no stored value and an env override
    // that parses to 5 gives 5, and the default is never read.
    val cur = user ?: env ?: default
    val newValue = transform(cur)
    // Each branch casts transform's result to the key's type. A mismatch, such as an Int returned
    // for a BoolKey, throws ClassCastException before anything is written.
    when (key) {
        is BoolKey -> prefs[booleanPreferencesKey(key.name)] = newValue as Boolean
        is IntKey -> prefs[intPreferencesKey(key.name)] = newValue as Int
        is StringKey -> prefs[stringPreferencesKey(key.name)] = newValue as String
        is StringSetKey -> prefs[stringSetPreferencesKey("bypass_apps")] = newValue as Set<String>
    }
}
