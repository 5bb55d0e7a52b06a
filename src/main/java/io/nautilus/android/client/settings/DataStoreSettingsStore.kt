/*
 * Resolves each setting as a Flow that is re-evaluated on every DataStore emission: the
 * environment override wins, then the stored preference, then the key's default, and a null from
 * any source falls through to the next one.
 */
package io.nautilus.android.client.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class DataStoreSettingsStore(
    internal val dataStore: DataStore<Preferences>,
    internal val env: MapEnvOverrides,
) {
    // Environment overrides take precedence over values stored by the user.
    @Suppress("UNCHECKED_CAST")
    fun <T> flow(key: SettingKey<T>): Flow<T> =
        dataStore.data.map { prefs ->
            (parseEnv(key, env.get(key.name)) ?: readUser(key, prefs) ?: key.default) as T
        }

    /**
     * An override that does not parse yields null and is ignored, so "TRUE" (not strictly boolean)
     * falls back to the stored value; string-set keys never take overrides.
     */
    internal fun parseEnv(key: SettingKey<*>, raw: String?): Any? {
        if (raw == null) return null
        return when (key) {
            is BoolKey -> raw.toBooleanStrictOrNull()
            is IntKey -> raw.toIntOrNull()
            is StringKey -> raw
            is StringSetKey -> null
        }
    }

    internal fun readUser(key: SettingKey<*>, prefs: Preferences): Any? =
        when (key) {
            is BoolKey -> prefs[booleanPreferencesKey(key.name)]
            is IntKey -> prefs[intPreferencesKey(key.name)]
            is StringKey -> prefs[stringPreferencesKey(key.name)]
            is StringSetKey -> prefs[stringSetPreferencesKey("bypass_apps")]
        }
}
