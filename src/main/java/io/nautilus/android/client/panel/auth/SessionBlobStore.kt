package io.nautilus.android.client.panel.auth

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow

/**
 * The encrypted session blob of [DefaultTokenStore], kept under [KeystoreSessionCrypto.SESSION_BLOB_KEY]
 * in the auth DataStore next to the device UUID.
 */
class SessionBlobStore(private val dataStore: DataStore<Preferences>) {
    val blob: Flow<String?> = DeviceUuidReadFlow(dataStore.data, 1)

    suspend fun write(blob: String) {
        dataStore.edit(DeviceUuidWriteBlock(blob, 1))
    }

    suspend fun clear() {
        dataStore.edit { it.remove(KeystoreSessionCrypto.SESSION_BLOB_KEY) }
    }
}
