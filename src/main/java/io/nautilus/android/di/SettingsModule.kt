/*
 * Provides one process-wide preferences DataStore for settings, reachable from any Context.
 */
package io.nautilus.android.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import io.nautilus.android.client.settings.OrphanSettingsCleanup

val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "nautilus_settings",
    produceMigrations = { listOf(OrphanSettingsCleanup()) },
)
