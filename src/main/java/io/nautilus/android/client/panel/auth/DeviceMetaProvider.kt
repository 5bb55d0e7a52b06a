/*
 * Builds a DeviceMeta from a device UUID kept in the Preferences DataStore behind uuidStore, plus
 * the fixed name and OS given at construction.
 */
package io.nautilus.android.client.panel.auth

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class DeviceMetaProvider(
    val uuidStore: KeystoreSessionCrypto,
    val deviceName: String,
    val os: String,
) {
    // Reuses the persisted device UUID; on first use a random one is generated and stored.
    @Suppress("UNCHECKED_CAST")
    suspend fun get(): DeviceMeta {
        // Only the DataStore type is checked at runtime; the Preferences argument is unchecked,
        // hence the suppression.
        val dataStore = uuidStore.keyStore as DataStore<Preferences>
        // first() takes one snapshot and stops collecting.
        val stored = dataStore.data.map { it[stringPreferencesKey("device_uuid")] }.first()
        // The edit runs only when no UUID was stored.
        val uuid = stored ?: UUID.randomUUID().toString().also { generated ->
            dataStore.edit { it[stringPreferencesKey("device_uuid")] = generated }
        }
        return DeviceMeta(uuid, deviceName, os)
    }
}
