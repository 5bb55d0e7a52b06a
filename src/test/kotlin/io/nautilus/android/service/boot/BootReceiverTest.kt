package io.nautilus.android.service.boot

import android.app.Application
import android.content.Intent
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.MapEnvOverrides
import io.nautilus.android.service.NautilusVpnService
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = PreferenceDataStoreFactory.create { File(context.filesDir, "boot-settings.preferences_pb") }
    private val receiver = BootReceiver().apply { settings = DataStoreSettingsStore(prefs, MapEnvOverrides(emptyMap<String, String>())) }
    private val boot = Intent(Intent.ACTION_BOOT_COMPLETED)

    @Test
    fun bootStartsTheVpnOnlyWhenTheSettingIsOnAndConsentWasGiven() = runBlocking {
        ShadowVpnService.setPrepareResult(null)
        receiver.onReceive(context, boot)
        assertNull(shadowOf(context).nextStartedService)

        prefs.edit { it[booleanPreferencesKey("boot_start")] = true }
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.action.CONFIRM"))
        receiver.onReceive(context, boot)
        assertNull(shadowOf(context).nextStartedService)

        ShadowVpnService.setPrepareResult(null)
        receiver.onReceive(context, boot)
        assertEquals(NautilusVpnService::class.java.name, shadowOf(context).nextStartedService.component!!.className)
    }
}
