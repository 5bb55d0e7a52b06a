package io.nautilus.android.client.panel.auth

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.PanelGraph
import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.MapEnvOverrides
import io.nautilus.android.di.settingsDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AndroidKeyStoreStub
import stubs.PanelStub

/** Sign-in, session and sign-out through [DefaultAuthRepository] against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class DefaultAuthRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private lateinit var app: PanelGraph

    @Before
    fun pointAtStandIn() {
        AndroidKeyStoreStub.install()
        PanelEndpoints.resolved = null
        PanelEndpoints.settingsStore = DataStoreSettingsStore(
            context.settingsDataStore,
            MapEnvOverrides(mapOf("panel_url_list" to panel.urlListUrl)),
        )
        app = PanelGraph(context, "phone")
    }

    @After
    fun stop() = panel.close()

    private suspend fun failure(block: suspend () -> Unit) =
        runCatching { block() }.exceptionOrNull() as PanelApiException.Server

    @Test
    fun logInRefusesAWrongPasswordThenSignsInAndIsRestoredAtTheNextStart() = runBlocking {
        panel.addAccount("ann@nautilus.test", "secret123")
        assertEquals(422, failure { app.repo.login("ann@nautilus.test", "wrong-one") }.status)
        assertEquals(AuthState.Unknown, app.repo.authState.value)

        app.repo.login("ann@nautilus.test", "secret123")
        assertEquals(AuthState.Authenticated, app.repo.authState.value)
        assertEquals("ann@nautilus.test", app.api.userInfo().email)

        // The next start decrypts the stored session from the same device's DataStore.
        val restarted = PanelGraph(context, "phone", app.prefs)
        restarted.repo.bootstrap()
        assertEquals(AuthState.Authenticated, restarted.repo.authState.value)
        assertEquals(app.store.cache, restarted.store.cache)
    }

    @Test
    fun registersWithTheMailedCodeAndTheInviteThePanelAsksFor() = runBlocking {
        panel.inviteRequired = true
        panel.addInviteCode("INV-7")
        val email = "new@nautilus.test"
        assertFalse(app.repo.api.checkEmail(email))
        assertEquals(60, app.repo.api.sendEmailCode(email, null))
        val code = panel.lastCode(email)!!

        assertEquals("A valid invite code is required.", failure { app.repo.register(email, "password1", code, null, null) }.message)
        app.repo.register(email, "password1", code, "INV-7", null)
        assertEquals(AuthState.Authenticated, app.repo.authState.value)
        assertTrue(app.repo.api.checkEmail(email))
    }

    @Test
    fun resetsThePasswordWithAMailedCode() = runBlocking {
        panel.addAccount("bo@nautilus.test", "old-password")
        app.repo.api.sendEmailCode("bo@nautilus.test", null)
        app.repo.resetPassword("bo@nautilus.test", panel.lastCode("bo@nautilus.test")!!, "new-password")
        app.repo.login("bo@nautilus.test", "new-password")
        assertEquals(AuthState.Authenticated, app.repo.authState.value)
    }

    @Test
    fun signsInWithAGoogleIdToken() = runBlocking {
        app.repo.loginWithGoogle(panel.googleIdToken("gina@nautilus.test"))
        assertEquals("gina@nautilus.test", app.api.userInfo().email)
    }

    @Test
    fun appleSignInPollsUntilTheBrowserLegIsDone() = runBlocking {
        val state = "apple-state-1"
        app.repo.prepareAppleLogin(state)
        val poll = async(Dispatchers.IO) { app.repo.pollAppleLogin(state) }
        while (panel.requests("/auth/apple/result") == 0) delay(50)
        assertEquals(AuthState.Unknown, app.repo.authState.value)

        // The browser opens the start page; the panel finishes the sign-in there.
        val browser = OkHttpClient().newCall(Request.Builder().url(app.api.appleStartUrl(state)).build())
        assertEquals(200, browser.execute().use { it.code })
        poll.await()
        assertEquals(AuthState.Authenticated, app.repo.authState.value)
        assertEquals(panel.appleEmail, app.api.userInfo().email)
    }

    @Test
    fun refreshesTheAccessTokenOnceWhenItIsAboutToExpire() = runBlocking {
        panel.addAccount("cy@nautilus.test", "secret123")
        panel.accessTtlSeconds = 600
        app.repo.login("cy@nautilus.test", "secret123")
        val first = app.store.cache!!
        panel.accessTtlSeconds = 7_200

        app.api.userInfo()
        app.api.getDevices()
        assertEquals(1, panel.requests("/auth/refresh"))
        assertNotEquals(first.accessToken, app.store.cache!!.accessToken)
        assertNotEquals(first.refreshToken, app.store.cache!!.refreshToken)
    }

    @Test
    fun aDroppedAccessTokenIsRenewedAndTheRequestSentAgain() = runBlocking {
        panel.addAccount("di@nautilus.test", "secret123")
        app.repo.login("di@nautilus.test", "secret123")
        panel.expireAccessTokens("di@nautilus.test")

        assertEquals("di@nautilus.test", app.api.userInfo().email)
        assertEquals(1, panel.requests("/auth/refresh"))
        assertEquals(AuthState.Authenticated, app.repo.authState.value)
    }

    @Test
    fun logOutEndsTheSessionHereAndOnThePanel() = runBlocking {
        panel.addAccount("ed@nautilus.test", "secret123")
        app.repo.login("ed@nautilus.test", "secret123")
        app.repo.logout()
        assertEquals(AuthState.Unauthenticated, app.repo.authState.value)
        assertEquals(0, panel.sessionCount("ed@nautilus.test"))

        val restarted = PanelGraph(context, "phone", app.prefs)
        restarted.repo.bootstrap()
        assertNull(restarted.store.cache)
        assertEquals(AuthState.Unauthenticated, restarted.repo.authState.value)
    }

    @Test
    fun aSessionThePanelEndedSignsOutOnThe401() = runBlocking {
        panel.addAccount("fay@nautilus.test", "secret123")
        app.repo.login("fay@nautilus.test", "secret123")
        panel.revokeSessions("fay@nautilus.test")

        assertEquals(401, failure { app.api.userInfo() }.status)
        assertEquals(1, panel.requests("/auth/refresh"))
        assertEquals(AuthState.Unauthenticated, app.repo.authState.value)
    }

    @Test
    fun aBanSignsOut() = runBlocking {
        panel.addAccount("gus@nautilus.test", "secret123")
        app.repo.login("gus@nautilus.test", "secret123")
        panel.ban("gus@nautilus.test")

        assertEquals("banned", failure { app.api.getDevices() }.errorCode)
        assertEquals(AuthState.Unauthenticated, app.repo.authState.value)
    }
}
