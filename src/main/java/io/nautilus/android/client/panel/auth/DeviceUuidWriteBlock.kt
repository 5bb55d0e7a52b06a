package io.nautilus.android.client.panel.auth

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Matches the edit transform shape; use the same id as the reader so the value written round-trips
 * to the same key.
 */
class DeviceUuidWriteBlock(
    value: String, id: Int
) : suspend (MutablePreferences) -> Unit {
    val value = value
    val id = id

    override suspend fun invoke(preferences: MutablePreferences) {
        // id 0 writes the device UUID key, any other id the session blob key
        preferences[
            when (id) {
                0 -> KeystoreSessionCrypto.KEY
                else -> KeystoreSessionCrypto.SESSION_BLOB_KEY
            }
        ] = value
    }
}
