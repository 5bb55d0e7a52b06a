package io.nautilus.android.client.settings

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import io.nautilus.android.di.settingsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStoreSettingsStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun envOverrideBeatsStoredValueWhichBeatsDefault() = runBlocking {
        val dataStore = context.settingsDataStore
        dataStore.edit {
            it[intPreferencesKey("vpn_mtu")] = 1400
            it[stringPreferencesKey("app_theme")] = "light"
        }
        // "yes" is no boolean, so the stored (here: absent) value and then the default apply.
        val store = DataStoreSettingsStore(dataStore, MapEnvOverrides(mapOf("vpn_mtu" to "9000", "ipv6" to "x", "boot_start" to "yes")))

        assertEquals(9000, store.flow(SettingKeys.vpnMtu).first())
        assertEquals("light", store.flow(SettingKeys.appTheme).first())
        assertEquals("rule", store.flow(SettingKeys.routeMode).first())
        assertEquals(false, store.flow(SettingKeys.bootStart).first())
        assertEquals(emptySet<String>(), store.flow(SettingKeys.bypassApps).first())
    }

    @Test
    fun migrationDropsTheOrphanedLanguageKey() = runBlocking {
        val key = stringPreferencesKey("app_language")
        val cleanup = OrphanSettingsCleanup()
        val prefs = androidx.datastore.preferences.core.mutablePreferencesOf(key to "en", stringPreferencesKey("app_theme") to "dark")
        assertEquals(true, cleanup.shouldMigrate(prefs))
        val migrated = cleanup.migrate(prefs)
        assertFalse(migrated.contains(key))
        assertEquals("dark", migrated[stringPreferencesKey("app_theme")])
        assertEquals(false, cleanup.shouldMigrate(migrated))
    }
}
