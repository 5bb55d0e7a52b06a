package io.nautilus.android.client.panel.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DeviceUuidReadCollector(
    downstream: FlowCollector<String?>, id: Int
) : FlowCollector<Preferences> {
    val downstream = downstream
    val id = id

    /**
     * A key absent from the preferences emits null rather than failing, and every source emission
     * emits again, even if the value is unchanged.
     */
    override suspend fun emit(value: Preferences) {
        // id 0 reads the device UUID key, any other id the session blob key
        downstream.emit(
            value = value[
                when (id) {
                    0 -> KeystoreSessionCrypto.KEY
                    else -> KeystoreSessionCrypto.SESSION_BLOB_KEY
                }
            ]
        )
    }
}
