package io.nautilus.android

import android.content.ComponentName
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.di.AuthGraph
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.ui.main.GoogleSignInLauncher
import io.nautilus.android.ui.theme.NautilusTheme
import io.nautilus.android.update.UpdateCheckCoordinator
import kotlinx.coroutines.runBlocking
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import stubs.PanelStub

/** The running app's singleton component, as its Application built it, for tests that drive the app whole. */
val appGraph: `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`
    get() = ApplicationProvider.getApplicationContext<NautilusApplication>().generatedComponent()
        as `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl`

/** The app's auth graph (panel API, session repository, token refresher), joined to its sign-in and sign-out. */
val appAuth: AuthGraph get() = appGraph.authGraphProvider.get() as AuthGraph

/** The graph the app's next start in this process builds, over the same stores. */
fun nextAppStart(): `DaggerNautilusApplication_HiltComponents_SingletonC$SingletonCImpl` =
    DaggerNautilusApplication_HiltComponents_SingletonC.builder()
        .applicationContextModule(GoogleSignInLauncher(ApplicationProvider.getApplicationContext(), 1)).build()

/**
 * A plain activity of the app's as Hilt sees one: its component is the app graph's activity component,
 * so the `hiltViewModel()`s of a screen it shows are built by the app's graph, as in MainActivity.
 */
class ScreenHostActivity : androidx.activity.ComponentActivity(), dagger.hilt.internal.GeneratedComponentManager<Any> {
    private val component by lazy {
        val retained = appGraph.retainedComponentBuilder()
            .savedStateHandleHolder(dagger.hilt.android.internal.managers.SavedStateHandleHolder(null)).build()
            as `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl`
        `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityCImpl`(appGraph, retained)
    }

    override fun generatedComponent(): Any = component
}

/** A Compose rule over a [ScreenHostActivity], which it registers with the package manager before launching it. */
fun appComposeRule(): AndroidComposeTestRule<RuleChain, ScreenHostActivity> {
    val scenario = ActivityScenarioRule(ScreenHostActivity::class.java)
    val register = TestRule { base, _ ->
        val context = ApplicationProvider.getApplicationContext<NautilusApplication>()
        org.robolectric.Shadows.shadowOf(context.packageManager)
            .addActivityIfNotPresent(ComponentName(context, ScreenHostActivity::class.java))
        base
    }
    return androidx.compose.ui.test.junit4.v2.AndroidComposeTestRule(RuleChain.outerRule(register).around(scenario)) {
        var activity: ScreenHostActivity? = null
        scenario.scenario.onActivity { activity = it }
        activity!!
    }
}

/**
 * Points the running app at [panel] through its `panel_url_list` setting, as a device set up for that panel holds it,
 * once the start's update check (which resolves the panel too, at the run's stand-in) is done.
 */
fun pointAppAt(panel: PanelStub) {
    val context = ApplicationProvider.getApplicationContext<NautilusApplication>()
    runBlocking { (appGraph.updateCheckCoordinatorProvider.get() as UpdateCheckCoordinator).foregroundJob?.join() }
    runBlocking { context.settingsDataStore.edit { it[stringPreferencesKey("panel_url_list")] = panel.urlListUrl } }
    PanelEndpoints.resolved = null
}

/**
 * Signs the app out, so its drivers go idle and the next test's app, on the same session store, starts signed out.
 * Called once the test's panel stand-in is closed: a push socket closing in good order would hold up its shutdown.
 */
fun signOutApp() = runBlocking { appAuth.repository.clearLocalSession() }

/** Shows [content] as the app's activity does, in the app's theme. */
fun ComposeContentTestRule.setAppContent(dark: Boolean = false, content: @Composable () -> Unit) = setContent {
    NautilusTheme(dark = dark, dynamicColor = false, content = content)
}

/**
 * FileProvider keeps each authority's roots for the whole process, and each test has its own data
 * folder: an install must not reuse another test's.
 */
fun forgetFileProviderRoots() {
    val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null)
    synchronized(cache) { (cache as MutableMap<*, *>).clear() }
}
