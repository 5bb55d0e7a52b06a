/*
 * Stands in for a device set to the panel stand-in: the app carries a panel URL list on an outside
 * host, and a device is pointed at another panel by the `panel_url_list` setting. Each time
 * Robolectric starts the app, this shadow of Application.onCreate, which the app's onCreate calls
 * once the graph is injected and before its drivers and update check start, sets that setting to
 * the URL list of the run's panel stand-in [panel] and takes the panel that list names as the one
 * resolved, as on a device that reached it before; so no start reaches the outside host, and none
 * is still resolving the list when a test points the app at its own panel the same way. Kept on
 * Robolectric's own Application shadow; src/test/resources/robolectric.properties registers it for
 * every test and the start.
 */
package stubs

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.di.settingsDataStore
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplication

@Implements(Application::class)
class ShadowPanelSetting : ShadowApplication() {
    @Implementation
    protected fun onCreate() {
        val settings = RuntimeEnvironment.getApplication().settingsDataStore
        runBlocking { settings.edit { it[stringPreferencesKey("panel_url_list")] = panel.urlListUrl } }
        // In place of an address an earlier start in this process resolved, which would win over the setting.
        PanelEndpoints.resolved = panel.baseUrl
    }

    companion object {
        /** The run's panel stand-in, started with the first app. */
        val panel by lazy { PanelStub().apply { start() } }
    }
}
