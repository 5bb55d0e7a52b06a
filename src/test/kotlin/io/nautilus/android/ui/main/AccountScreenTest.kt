package io.nautilus.android.ui.main

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.appComposeRule
import io.nautilus.android.appGraph
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.api.CommConfigCache
import io.nautilus.android.client.panel.api.PanelApi
import io.nautilus.android.client.panel.auth.AuthRepository
import io.nautilus.android.di.authDataStore
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.pointAppAt
import io.nautilus.android.setAppContent
import io.nautilus.android.signOutApp
import io.nautilus.android.viewmodel.UserInfoRefreshSignal
import java.net.ServerSocket
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.PanelStub
import stubs.PanelStub.PlanState

/** The Account tab on the app's own view models, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    @get:Rule val rule = appComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val panel = PanelStub().apply { start() }
    private val email = "ann@nautilus.test"
    private var loggedOut = false

    @Before
    fun pointAtPanel() = pointAppAt(panel)

    @After
    fun stop() {
        // The app's settings and session stores outlive the test, as in one process.
        runBlocking { app.settingsDataStore.edit { it.clear() }; app.authDataStore.edit { it.clear() } }
        panel.close()
        signOutApp()
    }

    private val repo get() = appGraph.authRepositoryProvider.get() as AuthRepository

    private fun show() = rule.setAppContent { AccountScreen({}, { loggedOut = true }) }

    /** Waits for [condition], running what the app posts to the main thread meanwhile. */
    private fun until(condition: () -> Boolean) =
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    private fun waitFor(text: String) = until { count(text) > 0 }

    private fun date(epochSec: Long) =
        DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(epochSec))

    /** A signal as the realtime push gives after a wallet change: the account info is read again. */
    private fun refreshInfo() = (appGraph.userInfoRefreshSignalProvider.get() as UserInfoRefreshSignal)._events.tryEmit(Unit)

    @Test
    fun theAccountShowsEmailPlanExpiryWalletAndStatus() {
        val account = panel.addAccount(email, "secret123").apply { balance = 1234 }
        runBlocking { repo.login(email, "secret123") }
        show()
        waitFor("Standard · Expires ${date(account.expiredAt!!)}")
        assertEquals(2, count(email))
        listOf("Active", "Expires ${date(account.expiredAt!!)}", "29 days left", "¥0.00").forEach { rule.onNodeWithText(it).assertExists() }
        assertEquals(2, count("¥12.34"))

        panel.setPlan(email, PlanState.Expired)
        refreshInfo()
        waitFor("Expired")
        account.expiredAt = null
        refreshInfo()
        waitFor("Standard · No expiry")

        rule.onNodeWithText("Sign out").performClick()
        assertTrue(loggedOut)
    }

    @Test
    fun aFailedLoadShowsTheFaultAndEachRetryLoadsAgain() {
        panel.addAccount(email, "secret123")
        runBlocking { repo.login(email, "secret123") }
        // A panel address found earlier that no longer answers.
        PanelEndpoints.resolved = ServerSocket(0).use { "http://localhost:${it.localPort}" }
        show()
        until { count("No connection") == 2 }

        // The devices' retry looks the panel up again after a network fault; the account's then reaches it.
        rule.onAllNodesWithText("Retry")[1].performScrollTo().performClick()
        waitFor("1 / 3")
        rule.onNodeWithText("Retry").performClick()
        until { count(email) == 2 }
    }

    @Test
    fun eachPanelServiceOpensItsPageSignedInAfterTheBrowserConfirmation() {
        panel.addAccount(email, "secret123")
        runBlocking { repo.login(email, "secret123") }
        // The panel website comes from the comm config, as the app's boot stores it.
        val cache = appGraph.provideCommConfigCacheProvider.get() as CommConfigCache
        cache.write(runBlocking { (appGraph.authedPanelApiProvider.get() as PanelApi).commConfig() })
        show()
        val services = mapOf(
            "Plans" to "plan", "Orders" to "order", "Invite" to "invite", "Traffic" to "traffic",
            "Support" to "ticket", "Profile" to "profile", "Help" to "knowledge",
        )
        for ((label, path) in services) {
            rule.onNodeWithText(label).performScrollTo().performClick()
            waitFor("Open in browser?")
            rule.onNodeWithText("Continue").performClick()
            until { shadowOf(app).peekNextStartedActivity() != null }
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertTrue(intent.dataString!!, intent.dataString!!.startsWith("${panel.baseUrl}/?redirect=%2F$path#/login?token="))
        }
    }

    @Test
    fun theWalletButtonOpensTheWalletPageSignedInAfterTheBrowserConfirmation() {
        panel.addAccount(email, "secret123")
        runBlocking { repo.login(email, "secret123") }
        val cache = appGraph.provideCommConfigCacheProvider.get() as CommConfigCache
        cache.write(runBlocking { (appGraph.authedPanelApiProvider.get() as PanelApi).commConfig() })
        show()
        val wallet = rule.onNodeWithContentDescription("Manage wallet")
        wallet.performClick()
        waitFor("Open in browser?")
        rule.onNodeWithText("Cancel").performClick()
        until { count("Open in browser?") == 0 }
        assertEquals(null, shadowOf(app).nextStartedActivity)

        wallet.performClick()
        waitFor("Open in browser?")
        rule.onNodeWithText("Continue").performClick()
        until { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertTrue(intent.dataString!!, intent.dataString!!.startsWith("${panel.baseUrl}/?redirect=%2Fwallet#/login?token="))
    }

    @Test
    fun aDeviceIsRemovedAfterTheKickConfirmationAndThePassword() {
        panel.addAccount(email, "secret123")
        runBlocking { repo.login(email, "secret123") }
        panel.signInElsewhere(email, "Pixel tablet")
        show()
        waitFor("2 / 3")
        rule.onNodeWithText("This device").assertExists()

        rule.onNodeWithText("Remove").performScrollTo().performClick()
        rule.onNodeWithText("Remove this device?").assertExists()
        rule.onAllNodesWithText("Remove")[1].performClick()
        waitFor("Confirm it's you")
        rule.onNode(hasSetTextAction()).performTextInput("wrong-one")
        rule.onNodeWithText("Continue").performClick()
        waitFor("The password is wrong.")
        rule.onNode(hasSetTextAction()).performTextReplacement("secret123")
        rule.onNodeWithText("Continue").performClick()
        until { ShadowToast.getTextOfLatestToast() == "Device removed" }
        waitFor("1 / 3")
    }

    @Test
    fun anAccountWithoutPasswordConfirmsWithAMailedCodeThatCanBeResent() {
        panel.addAccount(email, null)
        panel.codeCooldownSeconds = 0
        runBlocking { repo.loginWithGoogle(panel.googleIdToken(email)) }
        panel.signInElsewhere(email, "Pixel tablet")
        show()
        waitFor("2 / 3")
        rule.onNodeWithText("Remove").performScrollTo().performClick()
        rule.onAllNodesWithText("Remove")[1].performClick()
        waitFor("Enter the code sent to your e-mail.")
        until { panel.mailbox.size == 1 }

        // The resend waits out its cooldown.
        rule.onNodeWithText("Resend in 60s").assertExists()
        rule.mainClock.advanceTimeBy(60_000)
        rule.onNodeWithText("Resend code").performClick()
        until { panel.mailbox.size == 2 }
        rule.onNode(hasSetTextAction()).performTextInput(panel.lastCode(email)!!)
        rule.onNodeWithText("Continue").performClick()
        until { ShadowToast.getTextOfLatestToast() == "Device removed" }
        waitFor("1 / 3")
    }
}
