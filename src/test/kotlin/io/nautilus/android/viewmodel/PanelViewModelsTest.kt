package io.nautilus.android.viewmodel

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appAuth
import io.nautilus.android.appGraph
import io.nautilus.android.client.assets.RuleAssetInstaller
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.api.AndroidPanelApi
import io.nautilus.android.client.panel.api.CommConfigCache
import io.nautilus.android.client.panel.api.PanelApi
import io.nautilus.android.client.panel.api.PanelHttpClient
import io.nautilus.android.client.panel.api.UserInfo
import io.nautilus.android.client.panel.api.UserInfoCache
import io.nautilus.android.client.panel.auth.AuthState
import io.nautilus.android.client.panel.auth.DefaultTokenStore
import io.nautilus.android.pointAppAt
import io.nautilus.android.signOutApp
import io.nautilus.android.ui.components.UiText
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xflash.android.R
import stubs.PanelStub

/** The sign-in, account and boot view models through the panel client against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class PanelViewModelsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val panel = PanelStub().apply { start() }
    private val models = ArrayList<ViewModel>()
    private val repo = appAuth.repository
    private val api = appAuth.panelApi
    private val store = appGraph.tokenStoreProvider.get() as DefaultTokenStore

    @Before
    fun pointAtStandIn() {
        Dispatchers.setMain(Dispatchers.Unconfined)
        pointAppAt(panel)
        panel.addAccount("ann@nautilus.test", "secret123")
    }

    @After
    fun stop() {
        models.forEach { it.viewModelScope.cancel() }
        Dispatchers.resetMain()
        panel.close()
        signOutApp()
    }

    private fun <T : ViewModel> T.kept(): T = also { models += it }

    private fun <T> Flow<T>.awaitFirst(match: (T) -> Boolean): T = runBlocking { withTimeout(10_000) { first(match) } }

    /** The next value of [flow] that [action] leads to. */
    private fun <T> next(flow: Flow<T>, action: () -> Unit): T = runBlocking {
        val value = async(start = CoroutineStart.UNDISPATCHED) { flow.first() }
        action()
        withTimeout(10_000) { value.await() }
    }

    private fun authModel() = AuthViewModel(repo, SavedStateHandle()).kept()

    @Test
    fun authReportsAWrongPasswordThenLogsIn() {
        val model = authModel()
        var signedIn = false
        model.login("ann@nautilus.test", "wrong-one") { signedIn = true }
        val failed = model.state.awaitFirst { it.error != null }
        assertEquals(UiText.Raw("The e-mail or password is wrong."), failed.error)
        assertFalse(failed.loading || signedIn)

        model.login("ann@nautilus.test", "secret123") { signedIn = true }
        model.authState.awaitFirst { it == AuthState.Authenticated }
        assertTrue(signedIn)
    }

    @Test
    fun authResetsAPasswordWithTheMailedCodeAndAsksForTheLoginForm() {
        val model = authModel()
        // The reset form asks for an account that exists.
        model.sendEmailCode("nobody@nautilus.test", false, { null }, EmailExistence.MustExist)
        assertEquals(UiText.Res(R.string.auth_email_not_found), model.state.awaitFirst { it.error != null }.error)

        model.sendEmailCode("ann@nautilus.test", false, { null }, EmailExistence.MustExist)
        model.state.awaitFirst { it.codeCooldownSeconds > 0 }
        model.resetPassword("ann@nautilus.test", panel.lastCode("ann@nautilus.test")!!, "changed123") {}
        model.state.awaitFirst { it.resetSuccess }
        runBlocking { repo.login("ann@nautilus.test", "changed123") }
    }

    @Test
    fun authRegistersOnceTheCaptchaIsSolved() {
        panel.captchaEnabled = true
        val model = authModel()
        val email = "new@nautilus.test"
        val solved = panel.captcha.issue()
        model.sendEmailCode(email, true, { solved }, EmailExistence.MustNotExist)
        model.state.awaitFirst { it.codeCooldownSeconds > 0 }
        val code = panel.lastCode(email)!!

        // An unsolved captcha sends nothing and leaves the form ready for another try.
        model.register(email, "password1", code, "", true, { null }) {}
        val unsolved = model.state.awaitFirst { it.error != null }
        assertEquals(UiText.Res(R.string.auth_captcha_failed), unsolved.error)
        assertFalse(unsolved.registerLoading)

        // The panel refuses a token the captcha service already took.
        model.register(email, "password1", code, "", true, { solved }) {}
        assertEquals(UiText.Res(R.string.auth_captcha_failed), model.state.awaitFirst { it.error != null && !it.registerLoading }.error)
        model.register(email, "password1", code, "", true, { panel.captcha.issue() }) {}
        model.authState.awaitFirst { it == AuthState.Authenticated }
    }

    @Test
    fun authSignsInWithAppleThroughTheBrowser() {
        val model = authModel()
        model.loginWithApple({ false }) {}
        val noBrowser = model.state.awaitFirst { it.error != null }
        assertEquals(UiText.Res(R.string.auth_no_browser), noBrowser.error)
        assertFalse(noBrowser.appleLoading)

        // The stand-in's Apple page signs in as soon as the browser opens it.
        val browser = OkHttpClient()
        model.loginWithApple({ url -> browser.newCall(Request.Builder().url(url).build()).execute().use { it.isSuccessful } }) {}
        model.authState.awaitFirst { it == AuthState.Authenticated }
        assertEquals(panel.appleEmail, runBlocking { api.userInfo().email })
    }

    private fun accountModel(cache: CommConfigCache = CommConfigCache(File(context.filesDir, "comm_config.json")), panelApi: PanelApi = api) =
        AccountViewModel(
            repo,
            panelApi,
            PanelSsoLinker(cache, store, appAuth.tokenRefresher),
            UserInfoRefreshSignal(),
            UserInfoCache(File(context.filesDir, "user_info.json")),
        ).kept()

    @Test
    fun accountListsTheDevicesAndRemovesOneAfterThePasswordCheck() {
        runBlocking { repo.login("ann@nautilus.test", "secret123") }
        panel.signInElsewhere("ann@nautilus.test", "Pixel tablet")
        val model = accountModel()
        assertEquals("ann@nautilus.test", (model.state.awaitFirst { it is AccountUiState.Loaded } as AccountUiState.Loaded).info.email)
        val listed = model.devices.awaitFirst { it is DevicesUiState.Loaded } as DevicesUiState.Loaded
        assertEquals(2, listed.devices.size)
        val tablet = listed.devices.single { !it.isCurrent }.deviceUuid

        model.removeDevice(tablet)
        model.verify.awaitFirst { it is DeviceVerifyState.Password }
        model.submitPassword("wrong-one")
        val refused = model.verify.awaitFirst { it?.let { v -> v is DeviceVerifyState.Password && v.error != null } == true }
        assertEquals(UiText.Raw("The password is wrong."), (refused as DeviceVerifyState.Password).error)

        assertEquals(UiText.Res(R.string.account_device_removed), next(model.events) { model.submitPassword("secret123") })
        model.devices.awaitFirst { it is DevicesUiState.Loaded && it.devices.size == 1 }
    }

    @Test
    fun aSignOutWhileTheAccountLoadsShowsNoAccount() {
        runBlocking { repo.login("ann@nautilus.test", "secret123") }
        // The panel's answer reaches the screen only after the user has signed out.
        val signedOut = CompletableDeferred<Unit>()
        val model = accountModel(panelApi = object : PanelApi by api {
            override suspend fun userInfo(): UserInfo = api.userInfo().also { signedOut.await() }
        })
        signOutApp()
        signedOut.complete(Unit)
        Thread.sleep(500)
        assertEquals(AccountUiState.Loading, model.state.value)
    }

    @Test
    fun accountOpensAPanelPageSignedInWithAFreshToken() {
        runBlocking { repo.login("ann@nautilus.test", "secret123") }
        val cache = CommConfigCache(File(context.filesDir, "comm_config.json"))
        cache.write(runBlocking { api.commConfig() })
        val model = accountModel(cache)
        val before = store.current()!!.accessToken

        val url = next(model.openUrl) { model.openExternalService("/plan") }
        val token = store.current()!!.accessToken
        assertNotEquals(before, token)
        assertEquals("${panel.baseUrl}/?redirect=%2Fplan#/login?token=$token", url)
    }

    @Test
    fun bootRetriesAfterANetworkFaultAtANewlyResolvedAddress() {
        // A panel address resolved earlier that no longer answers.
        PanelEndpoints.resolved = "http://127.0.0.1:1"
        val api = AndroidPanelApi(PanelHttpClient(OkHttpClient(), { PanelEndpoints.resolveBaseUrl() }, null))
        val cache = CommConfigCache(File(context.filesDir, "comm_config.json"))
        val installer = RuleAssetInstaller({ context.assets.open(it) }, context.filesDir)
        val model = BootViewModel(api, installer, cache, repo).kept()
        val error = model.state.awaitFirst { it is BootState.Error } as BootState.Error
        assertEquals(AppFault.Network, error.fault)

        model.retry()
        assertEquals(error.copy(retrying = true), model.state.value)
        val ready = model.state.awaitFirst { it is BootState.Ready } as BootState.Ready
        assertEquals(panel.baseUrl, ready.config.websiteUrl)
        assertEquals(ready.config, cache.read())
    }

    @Test
    fun aSignOutDuringABootRetryStillEndsTheRetry() {
        runBlocking { repo.login("ann@nautilus.test", "secret123") }
        // A panel that does not answer.
        val api = AndroidPanelApi(PanelHttpClient(OkHttpClient(), { "http://127.0.0.1:1" }, null))
        val cache = CommConfigCache(File(context.filesDir, "comm_config.json"))
        val model = BootViewModel(api, RuleAssetInstaller({ context.assets.open(it) }, context.filesDir), cache, repo).kept()
        model.state.awaitFirst { it is BootState.Error }

        model.retry()
        runBlocking { repo.logout() }
        model.state.awaitFirst { it is BootState.Error && !it.retrying }
    }
}
