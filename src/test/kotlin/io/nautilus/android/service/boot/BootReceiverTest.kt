package io.nautilus.android.service.boot

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.service.NautilusVpnService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/** The manifest's boot receiver, injected by the app, as the system's BOOT_COMPLETED reaches it. */
@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private fun boot(): Intent? {
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(context).nextStartedService
    }

    @Test
    fun bootStartsTheVpnOnlyWhenTheSettingIsOnAndConsentWasGiven() = runBlocking {
        context.settingsDataStore.edit { it.clear() }
        ShadowVpnService.setPrepareResult(null)
        assertNull(boot())

        context.settingsDataStore.edit { it[booleanPreferencesKey("boot_start")] = true }
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.action.CONFIRM"))
        assertNull(boot())

        ShadowVpnService.setPrepareResult(null)
        assertEquals(NautilusVpnService::class.java.name, boot()!!.component!!.className)
    }
}
