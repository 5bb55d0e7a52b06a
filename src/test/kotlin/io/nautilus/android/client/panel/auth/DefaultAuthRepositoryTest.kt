package io.nautilus.android.client.panel.auth

import io.nautilus.android.appAuth
import io.nautilus.android.appGraph
import io.nautilus.android.client.panel.api.PanelApiException
import io.nautilus.android.client.panel.subscription.SubscriptionConfigStore
import io.nautilus.android.nextAppStart
import io.nautilus.android.pointAppAt
import io.nautilus.android.signOutApp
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
import stubs.PanelStub

/** Sign-in, session and sign-out through the app's [DefaultAuthRepository] against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class DefaultAuthRepositoryTest {
    private val panel = PanelStub().apply { start() }
    private val repo = appAuth.repository
    private val api = appAuth.panelApi
    private val store = appGraph.tokenStoreProvider.get() as DefaultTokenStore
    private val configs = appGraph.subscriptionConfigStoreProvider.get() as SubscriptionConfigStore

    @Before
    fun pointAtStandIn() = pointAppAt(panel)

    @After
    fun stop() {
        panel.close()
        signOutApp()
    }

    /** Signs in through the app; the sign-in's own sync and rate fetch are done once the panel was asked for the rates. */
    private suspend fun signIn(email: String) {
        repo.login(email, "secret123")
        while (panel.requests("/user/server/fetch") == 0) delay(20)
    }

    private suspend fun failure(block: suspend () -> Unit) =
        runCatching { block() }.exceptionOrNull() as PanelApiException.Server

    @Test
    fun logInRefusesAWrongPasswordThenSignsInAndIsRestoredAtTheNextStart() = runBlocking {
        panel.addAccount("ann@nautilus.test", "secret123")
        assertEquals(422, failure { repo.login("ann@nautilus.test", "wrong-one") }.status)
        assertEquals(AuthState.Unknown, repo.authState.value)

        repo.login("ann@nautilus.test", "secret123")
        assertEquals(AuthState.Authenticated, repo.authState.value)
        assertEquals("ann@nautilus.test", api.userInfo().email)
        // The sign-in started the app's subscription sync, which stored the config.
        assertEquals(1, panel.requests("/subscribe/config"))
        assertTrue(configs.read() != null)

        // The next start decrypts the stored session from the same DataStore.
        val next = nextAppStart()
        val restarted = next.authRepositoryProvider.get() as DefaultAuthRepository
        restarted.bootstrap()
        assertEquals(AuthState.Authenticated, restarted.authState.value)
        assertEquals(store.cache, (next.tokenStoreProvider.get() as DefaultTokenStore).cache)
    }

    @Test
    fun registersWithTheMailedCodeAndTheInviteThePanelAsksFor() = runBlocking {
        panel.inviteRequired = true
        panel.addInviteCode("INV-7")
        val email = "new@nautilus.test"
        assertFalse(repo.api.checkEmail(email))
        assertEquals(60, repo.api.sendEmailCode(email, null))
        val code = panel.lastCode(email)!!

        assertEquals("A valid invite code is required.", failure { repo.register(email, "password1", code, null, null) }.message)
        repo.register(email, "password1", code, "INV-7", null)
        assertEquals(AuthState.Authenticated, repo.authState.value)
        assertTrue(repo.api.checkEmail(email))
    }

    @Test
    fun resetsThePasswordWithAMailedCode() = runBlocking {
        panel.addAccount("bo@nautilus.test", "old-password")
        repo.api.sendEmailCode("bo@nautilus.test", null)
        repo.resetPassword("bo@nautilus.test", panel.lastCode("bo@nautilus.test")!!, "new-password")
        repo.login("bo@nautilus.test", "new-password")
        assertEquals(AuthState.Authenticated, repo.authState.value)
    }

    @Test
    fun signsInWithAGoogleIdToken() = runBlocking {
        repo.loginWithGoogle(panel.googleIdToken("gina@nautilus.test"))
        assertEquals("gina@nautilus.test", api.userInfo().email)
    }

    @Test
    fun appleSignInPollsUntilTheBrowserLegIsDone() = runBlocking {
        val state = "apple-state-1"
        repo.prepareAppleLogin(state)
        val poll = async(Dispatchers.IO) { repo.pollAppleLogin(state) }
        while (panel.requests("/auth/apple/result") == 0) delay(50)
        assertEquals(AuthState.Unknown, repo.authState.value)

        // The browser opens the start page; the panel finishes the sign-in there.
        val browser = OkHttpClient().newCall(Request.Builder().url(api.appleStartUrl(state)).build())
        assertEquals(200, browser.execute().use { it.code })
        poll.await()
        assertEquals(AuthState.Authenticated, repo.authState.value)
        assertEquals(panel.appleEmail, api.userInfo().email)
    }

    @Test
    fun refreshesTheAccessTokenOnceWhenItIsAboutToExpire() = runBlocking {
        panel.addAccount("cy@nautilus.test", "secret123")
        panel.accessTtlSeconds = 600
        // The sign-in's own sync and rate fetch renew it too.
        signIn("cy@nautilus.test")
        val renewed = panel.requests("/auth/refresh")
        val first = store.cache!!
        panel.accessTtlSeconds = 7_200

        api.userInfo()
        api.getDevices()
        assertEquals(renewed + 1, panel.requests("/auth/refresh"))
        assertNotEquals(first.accessToken, store.cache!!.accessToken)
        assertNotEquals(first.refreshToken, store.cache!!.refreshToken)
    }

    @Test
    fun aDroppedAccessTokenIsRenewedAndTheRequestSentAgain() = runBlocking {
        panel.addAccount("di@nautilus.test", "secret123")
        signIn("di@nautilus.test")
        panel.expireAccessTokens("di@nautilus.test")

        assertEquals("di@nautilus.test", api.userInfo().email)
        assertEquals(1, panel.requests("/auth/refresh"))
        assertEquals(AuthState.Authenticated, repo.authState.value)
    }

    @Test
    fun logOutEndsTheSessionHereAndOnThePanel() = runBlocking {
        panel.addAccount("ed@nautilus.test", "secret123")
        repo.login("ed@nautilus.test", "secret123")
        repo.logout()
        assertEquals(AuthState.Unauthenticated, repo.authState.value)
        assertEquals(0, panel.sessionCount("ed@nautilus.test"))

        val next = nextAppStart()
        val restarted = next.authRepositoryProvider.get() as DefaultAuthRepository
        restarted.bootstrap()
        assertNull((next.tokenStoreProvider.get() as DefaultTokenStore).cache)
        assertEquals(AuthState.Unauthenticated, restarted.authState.value)
    }

    @Test
    fun aSessionThePanelEndedSignsOutOnThe401() = runBlocking {
        panel.addAccount("fay@nautilus.test", "secret123")
        signIn("fay@nautilus.test")
        panel.revokeSessions("fay@nautilus.test")

        assertEquals(401, failure { api.userInfo() }.status)
        assertEquals(1, panel.requests("/auth/refresh"))
        assertEquals(AuthState.Unauthenticated, repo.authState.value)
    }

    @Test
    fun aBanSignsOut() = runBlocking {
        panel.addAccount("gus@nautilus.test", "secret123")
        repo.login("gus@nautilus.test", "secret123")
        panel.ban("gus@nautilus.test")

        assertEquals("banned", failure { api.getDevices() }.errorCode)
        assertEquals(AuthState.Unauthenticated, repo.authState.value)
    }
}
