package io.nautilus.android.ui.main

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performFirstLinkClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import io.nautilus.android.ScreenHostActivity
import io.nautilus.android.appComposeRule
import io.nautilus.android.di.authDataStore
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.pointAppAt
import io.nautilus.android.setAppContent
import io.nautilus.android.ui.theme.NautilusTheme
import io.nautilus.android.viewmodel.BootState
import io.nautilus.android.viewmodel.BootViewModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PanelStub
import stubs.ShadowCredentialManager
import stubs.TurnstilePageStub

/** The sign-in screen as the signed-out app shows it, after the boot's comm config, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class AuthScreenTest {
    @get:Rule val rule = appComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val panel = PanelStub().apply { start() }
    private val ann = "ann@nautilus.test"
    private val newcomer = "new@nautilus.test"
    private var signIns = 0

    @Before
    fun pointAtPanel() {
        pointAppAt(panel)
        panel.addAccount(ann, "secret123")
    }

    @After
    fun stop() {
        // The app's settings and session stores outlive the test, as in one process.
        runBlocking { app.settingsDataStore.edit { it.clear() }; app.authDataStore.edit { it.clear() } }
        panel.close()
    }

    /** What NautilusApp shows while signed out, its success counted. */
    @Composable
    private fun SignedOut() {
        val boot: BootViewModel = hiltViewModel()
        val state by boot.state.collectAsState()
        (state as? BootState.Ready)?.let { AuthScreen(hiltViewModel(), it.config) { signIns++ } }
    }

    /** Shows the screen once the app has booted on the panel's comm config (which the panel's settings make). */
    private fun show() {
        rule.setAppContent { SignedOut() }
        see("Welcome back")
    }

    /**
     * Waits for [condition], running the app's main thread and its clock meanwhile (the code's cooldown, the
     * polls, what the screen's effects load).
     */
    private fun await(condition: () -> Boolean) = try {
        rule.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            condition()
        }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("timed out; the panel saw ${panel.requestLog()}", e)
    }

    private fun see(text: String) = await { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun type(label: String, text: String) =
        rule.onNode(hasSetTextAction() and hasContentDescription(label)).performScrollTo().performTextReplacement(text)

    /** Taps the button (or link) [text]; a tab of the same name is a radio button, tapped with [tab]. */
    private fun tap(text: String) = rule.onNode(hasText(text) and hasClickAction() and !isSelectable()).performScrollTo().performClick()

    private fun tab(text: String) = rule.onNode(hasText(text) and isSelectable()).performClick()

    private val agreement = "I agree to the Terms of Service and the Privacy Policy"

    private fun agree() = rule.onNode(isToggleable()).performScrollTo().performClick()

    private fun sendCode(email: String): String {
        tap("Send code")
        await { panel.lastCode(email) != null }
        return panel.lastCode(email)!!
    }

    /** The URL the app asked the system to open in a browser. */
    private fun browserUrl(): String {
        var intent: Intent? = null
        await { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        return intent!!.dataString!!
    }

    @Test
    fun logsInWithEmailAndPasswordAfterTheWrongOneIsRefused() {
        show()
        type("E-mail", ann)
        type("Password", "wrong-one")
        tap("Sign in")
        see("The e-mail or password is wrong.")
        assertEquals(0, signIns)

        type("Password", "secret123")
        tap("Sign in")
        await { signIns == 1 }
    }

    @Test
    fun sendsACodeOnlyToAnEmailThatFitsTheFlowThenCountsDown() {
        show()
        // Registering an e-mail that has an account says to sign in instead, and sends nothing.
        tab("Create account")
        type("E-mail", ann)
        tap("Send code")
        see("This e-mail is already registered: sign in instead")
        assertNull(panel.lastCode(ann))

        // Resetting asks for an account that exists.
        tab("Sign in")
        tap("Forgot password?")
        type("E-mail", "nobody@nautilus.test")
        tap("Send code")
        see("No account uses this e-mail")

        type("E-mail", ann)
        sendCode(ann)
        val countdown = SemanticsMatcher("a cooldown in seconds") { node ->
            node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text.matches(Regex("\\d+s")) }
        }
        await { rule.onAllNodes(countdown).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun registersWithTheMailedCodeAnInviteAndTheAgreedTerms() {
        panel.inviteRequired = true
        panel.addInviteCode("WELCOME1")
        show()
        tab("Create account")
        // The terms open from the agreement's line, their text loaded from the panel.
        rule.onNode(hasText(agreement)).performScrollTo().performFirstLinkClick { (it.item as LinkAnnotation.Clickable).tag == "terms" }
        see("Use the service lawfully. The stand-in panel keeps no data.")
        rule.onNodeWithContentDescription("Close").performClick()
        agree()

        type("E-mail", newcomer)
        type("E-mail code", sendCode(newcomer))
        type("Password", "password1")
        type("Invite code", "WELCOME1")
        tap("Create account")
        await { signIns == 1 }
        assertEquals(1, panel.sessionCount(newcomer))
    }

    @Test
    fun theCaptchaPageHandsItsTokenToTheCodeSendAndTheRegistration() {
        panel.captchaEnabled = true
        show()
        tab("Create account")
        agree()
        type("E-mail", newcomer)
        // A failed challenge sends nothing and says so.
        tap("Send code")
        await { TurnstilePageStub.find(rule.activity) != null }
        TurnstilePageStub.fail(TurnstilePageStub.find(rule.activity)!!, "600010")
        see("The human check failed, please try again")
        assertNull(panel.lastCode(newcomer))

        tap("Send code")
        await { TurnstilePageStub.find(rule.activity) != null }
        TurnstilePageStub.pass(TurnstilePageStub.find(rule.activity)!!, panel.captcha.issue())
        await { panel.lastCode(newcomer) != null }
        type("E-mail code", panel.lastCode(newcomer)!!)
        type("Password", "password1")
        tap("Create account")
        await { TurnstilePageStub.find(rule.activity) != null }
        TurnstilePageStub.pass(TurnstilePageStub.find(rule.activity)!!, panel.captcha.issue())
        await { signIns == 1 }
        assertEquals(1, panel.sessionCount(newcomer))
    }

    @Test
    fun resetsThePasswordWithAMailedCodeThenLogsInWithTheNewOne() {
        show()
        tap("Forgot password?")
        see("Reset your password")
        type("E-mail", ann)
        type("E-mail code", sendCode(ann))
        type("New password", "changed123")
        tap("Reset password")
        see("Password changed. Sign in with your new password.")

        type("E-mail", ann)
        type("Password", "changed123")
        tap("Sign in")
        await { signIns == 1 }
    }

    @Test
    fun signsInWithTheGoogleAccountOnTheDevice() {
        show()
        // No Google account on the device: the app says so in its own words.
        tap("Continue with Google")
        see("Google sign-in is not available on this device")
        assertEquals(0, signIns)

        ShadowCredentialManager.googleAccount = "gina@nautilus.test"
        ShadowCredentialManager.idTokens = panel::googleIdToken
        tap("Continue with Google")
        await { signIns == 1 }
        assertNotNull(panel.account("gina@nautilus.test"))
    }

    @Test
    fun signsInWithAppleThroughTheBrowser() {
        show()
        tap("Continue with Apple")
        val url = browserUrl()
        assertTrue(url, url.startsWith("${panel.baseUrl}/api/v1/app/android/auth/apple/start?state="))
        // The stand-in's Apple page signs in once the browser opens it; the app's poll then sees it.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().close()
        await { signIns == 1 }
        assertEquals(1, panel.sessionCount(panel.appleEmail))
    }

    @Test
    fun anAppleSignInResumesWhenTheAppComesBackAfterItsProcessDied() {
        show()
        tap("Continue with Apple")
        val url = browserUrl()
        // While the browser is up the system saves the app's state and ends its process (and with it
        // the view model's poll); coming back recreates the screen from that state.
        val saved = Bundle()
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(rule.activity, saved)
        rule.activity.viewModelStore.clear()
        val back = Robolectric.buildActivity(ScreenHostActivity::class.java).setup(saved).get()
        back.setContent { NautilusTheme(dark = false, dynamicColor = false) { SignedOut() } }

        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().close()
        await { signIns == 1 }
        assertEquals(1, panel.sessionCount(panel.appleEmail))
    }
}
