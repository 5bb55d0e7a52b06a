package io.nautilus.android.client.panel.api

import io.nautilus.android.appAuth
import io.nautilus.android.appGraph
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.auth.DeviceMetaProvider
import io.nautilus.android.pointAppAt
import io.nautilus.android.signOutApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.PanelStub

/** Devices, the panel's public config and legal texts through the app's [AndroidPanelApi] against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AndroidPanelApiTest {
    private val panel = PanelStub().apply { start() }
    private val repo = appAuth.repository
    private val api = appAuth.panelApi

    @Before
    fun pointAtStandIn() = pointAppAt(panel)

    @After
    fun stop() {
        panel.close()
        signOutApp()
    }

    private suspend fun failure(block: suspend () -> Unit) =
        runCatching { block() }.exceptionOrNull() as PanelApiException.Server

    @Test
    fun removesAnotherDeviceAfterThePasswordIsConfirmed() = runBlocking {
        panel.addAccount("ann@nautilus.test", "secret123")
        repo.login("ann@nautilus.test", "secret123")
        val tabletUuid = panel.signInElsewhere("ann@nautilus.test", "Pixel tablet")!!
        val devices = api.getDevices()
        val phone = (appGraph.deviceMetaProvider.get() as DeviceMetaProvider).deviceName
        assertEquals(listOf(phone, "Pixel tablet"), devices.map { it.name })
        assertEquals(listOf(true, false), devices.map { it.isCurrent })

        assertEquals(DeleteDeviceResult.VerifyRequired(VerifyMethod.Password), api.deleteDevice(tabletUuid, null, null))
        assertEquals(422, failure { api.deleteDevice(tabletUuid, "wrong-one", null) }.status)
        assertEquals(DeleteDeviceResult.Success.INSTANCE, api.deleteDevice(tabletUuid, "secret123", null))
        assertEquals(listOf(phone), api.getDevices().map { it.name })
    }

    @Test
    fun removesADeviceOfAGoogleAccountWithAMailedCode() = runBlocking {
        val token = panel.googleIdToken("gina@nautilus.test")
        repo.loginWithGoogle(token)
        val uuid = (appGraph.deviceMetaProvider.get() as DeviceMetaProvider).get().deviceUuid

        assertEquals(DeleteDeviceResult.VerifyRequired(VerifyMethod.EmailCode), api.deleteDevice(uuid, null, null))
        api.http.postJson("/api/v1/app/android/user/devices/send-verify", "{}", auth = true)
        assertEquals(DeleteDeviceResult.Success.INSTANCE, api.deleteDevice(uuid, null, panel.lastCode("gina@nautilus.test")))
    }

    @Test
    fun aDeviceOverTheLimitIsRefusedWithTheCounts() = runBlocking {
        panel.addAccount("bo@nautilus.test", "secret123")
        panel.deviceLimit = 1
        panel.signInElsewhere("bo@nautilus.test", "Pixel tablet")
        val refused = failure { repo.login("bo@nautilus.test", "secret123") }
        assertEquals("DEVICE_LIMIT_REACHED", refused.errorCode)
        assertEquals(1, refused.deviceLimit)
        assertEquals(1, refused.deviceCount)
    }

    @Test
    fun readsTheCommConfigAndALegalText() = runBlocking {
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
