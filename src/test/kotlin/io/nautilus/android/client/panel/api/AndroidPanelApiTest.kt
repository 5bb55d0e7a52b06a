package io.nautilus.android.client.panel.api

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.PanelGraph
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.MapEnvOverrides
import io.nautilus.android.di.settingsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AndroidKeyStoreStub
import stubs.PanelStub

/** Devices, the panel's public config and legal texts through [AndroidPanelApi] against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AndroidPanelApiTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }

    @Before
    fun pointAtStandIn() {
        AndroidKeyStoreStub.install()
        PanelEndpoints.resolved = null
        PanelEndpoints.settingsStore = DataStoreSettingsStore(
            context.settingsDataStore,
            MapEnvOverrides(mapOf("panel_url_list" to panel.urlListUrl)),
        )
    }

    @After
    fun stop() = panel.close()

    private suspend fun failure(block: suspend () -> Unit) =
        runCatching { block() }.exceptionOrNull() as PanelApiException.Server

    @Test
    fun removesAnotherDeviceAfterThePasswordIsConfirmed() = runBlocking {
        panel.addAccount("ann@nautilus.test", "secret123")
        val phone = PanelGraph(context, "phone").apply { repo.login("ann@nautilus.test", "secret123") }
        val tablet = PanelGraph(context, "tablet").apply { repo.login("ann@nautilus.test", "secret123") }
        val devices = phone.api.getDevices()
        assertEquals(listOf("Pixel phone", "Pixel tablet"), devices.map { it.name })
        assertEquals(listOf(true, false), devices.map { it.isCurrent })
        val tabletUuid = tablet.meta.get().deviceUuid

        assertEquals(DeleteDeviceResult.VerifyRequired(VerifyMethod.Password), phone.api.deleteDevice(tabletUuid, null, null))
        assertEquals(422, failure { phone.api.deleteDevice(tabletUuid, "wrong-one", null) }.status)
        assertEquals(DeleteDeviceResult.Success.INSTANCE, phone.api.deleteDevice(tabletUuid, "secret123", null))
        assertEquals(listOf("Pixel phone"), phone.api.getDevices().map { it.name })
    }

    @Test
    fun removesADeviceOfAGoogleAccountWithAMailedCode() = runBlocking {
        val token = panel.googleIdToken("gina@nautilus.test")
        val phone = PanelGraph(context, "phone").apply { repo.loginWithGoogle(token) }
        val uuid = phone.meta.get().deviceUuid

        assertEquals(DeleteDeviceResult.VerifyRequired(VerifyMethod.EmailCode), phone.api.deleteDevice(uuid, null, null))
        phone.api.http.postJson("/api/v1/app/android/user/devices/send-verify", "{}", auth = true)
        assertEquals(DeleteDeviceResult.Success.INSTANCE, phone.api.deleteDevice(uuid, null, panel.lastCode("gina@nautilus.test")))
    }

    @Test
    fun aDeviceOverTheLimitIsRefusedWithTheCounts() = runBlocking {
        panel.addAccount("bo@nautilus.test", "secret123")
        panel.deviceLimit = 1
        PanelGraph(context, "phone").repo.login("bo@nautilus.test", "secret123")
        val refused = failure { PanelGraph(context, "tablet").repo.login("bo@nautilus.test", "secret123") }
        assertEquals("DEVICE_LIMIT_REACHED", refused.errorCode)
        assertEquals(1, refused.deviceLimit)
        assertEquals(1, refused.deviceCount)
    }

    @Test
    fun readsTheCommConfigAndALegalText() = runBlocking {
        val api = PanelGraph(context, "phone").api
        val config = api.commConfig()
        assertEquals(panel.baseUrl, config.websiteUrl)
        assertEquals(3, config.deviceLimit)
        val terms = api.agreement("terms", "en")
        assertTrue(terms.content.startsWith("# Terms of Service"))
        assertEquals("en", terms.locale)
    }

    @Test
    fun theUrlListResolvesToTheFirstPanelThatAnswers() = runBlocking {
        panel.extraListUrls += "http://127.0.0.1:9"
        assertEquals(panel.baseUrl, PanelEndpoints.resolveBaseUrl())
        assertEquals(panel.baseUrl, PanelEndpoints.resolved)
    }
}
