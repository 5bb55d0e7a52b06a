/*
 * Maps a Preferences flow to one stored string per emission by collecting the source through
 * DeviceUuidReadCollector.
 */
package io.nautilus.android.client.panel.auth

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DeviceUuidReadFlow(
    source: Flow<Preferences>, id: Int
) : Flow<String?> {
    val source = source
    /**
     * Forwarded unchanged; the collector picks the preference key from it.
     */
    val id = id

    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(
            DeviceUuidReadCollector(
                downstream = collector, id = id
            )
        )
    }
}
