package io.nautilus.android

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.internal.Provider
import io.nautilus.android.client.panel.realtime.RealtimeDriver
import io.nautilus.android.client.panel.subscription.SubscriptionSync
import io.nautilus.android.client.panel.subscription.WatchdogDriver
import io.nautilus.android.di.AuthGraph
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.update.UpdateCheckCoordinator
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The hand-written Hilt graph: the app's start injects it, and it builds every binding. */
@RunWith(RobolectricTestRunner::class)
class DiGraphTest {
    private val graph = appGraph

    @Test
    fun theStartInjectedTheAppAndEverySingletonBuildsOnce() {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<NautilusApplication>()
        assertSame(graph.watchdogDriverProvider.get() as WatchdogDriver, app.watchdogDriver)
        assertSame(graph.realtimeDriverProvider.get() as RealtimeDriver, app.realtimeDriver)
        assertSame(graph.subscriptionSyncProvider.get() as SubscriptionSync, app.subscriptionSync)
        assertSame(graph.updateCheckCoordinatorProvider.get() as UpdateCheckCoordinator, app.updateCheckCoordinator)

        val providers = graph.javaClass.fields.filter { Provider::class.java.isAssignableFrom(it.type) }
        assertEquals(37, providers.size)
        for (field in providers) {
            val provider = field.get(graph) as Provider<*>
            assertSame(field.name, provider.get(), provider.get())
        }
        // The API, the repository and the refresher all come from the one auth graph.
        val auth = graph.authGraphProvider.get() as AuthGraph
        assertSame(auth.repository, graph.authRepositoryProvider.get())
        assertSame(auth.panelApi, graph.authedPanelApiProvider.get())
        assertSame(auth.tokenRefresher, graph.tokenRefresherProvider.get())
    }

    @Test
    fun everyViewModelKeyBuildsItsViewModel() {
        val retained = graph.retainedComponentBuilder()
            .savedStateHandleHolder(dagger.hilt.android.internal.managers.SavedStateHandleHolder(null)).build()
            as `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityRetainedCImpl`
        val activity = `DaggerNautilusApplication_HiltComponents_SingletonC$ActivityCImpl`(graph, retained)
        val viewModels = activity.getViewModelComponentBuilder()
            .savedStateHandle(SavedStateHandle()).viewModelLifecycle(RetainedLifecycleImpl()).build()
            as `DaggerNautilusApplication_HiltComponents_SingletonC$ViewModelCImpl`

        // One provider field a view model, named after it; the keyed maps find each by class.
        val names = viewModels.javaClass.fields.map { it.name }.filter { it.endsWith("ViewModelProvider") }
            .map { it.removeSuffix("Provider").replaceFirstChar(Char::uppercase) }
        assertEquals(20, names.size)
        val keys = activity.getViewModelKeys()
        val map = viewModels.getHiltViewModelMap()
        for (name in names) {
            val type = Class.forName("io.nautilus.android.viewmodel.$name")
            assertTrue(name, keys.containsKey(type))
            assertTrue(name, type.isInstance(map.getValue(type).get()))
        }
        // The routing view model's start edits the settings, whose store runs the edit on the main looper this thread
        // holds: run it until an edit queued behind is done, or the store stays locked and the app's next start waits.
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<NautilusApplication>()
        val settled = CoroutineScope(Dispatchers.IO).async { app.settingsDataStore.edit { } }
        while (!settled.isCompleted) shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theContextModulesEmojiLoaderTellsItsCallerHowTheFontLoadEnded() {
        // A system font provider that answers the emoji font query but whose authority serves no font.
        val pm = shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<NautilusApplication>().packageManager)
        val provider = ProviderInfo().apply {
            packageName = "test.fonts"; name = "Fonts"; authority = "test.fonts.provider"
            applicationInfo = ApplicationInfo().apply { packageName = "test.fonts"; flags = ApplicationInfo.FLAG_SYSTEM }
        }
        pm.installPackage(PackageInfo().apply {
            packageName = "test.fonts"; applicationInfo = provider.applicationInfo; signatures = arrayOf(Signature("00"))
        })
        pm.addResolveInfoForIntent(Intent("androidx.content.action.LOAD_EMOJI_FONT"), ResolveInfo().apply { providerInfo = provider })
        val outcome = LinkedBlockingQueue<Any>()
        graph.applicationContextModule.load(object : EmojiCompat.MetadataRepoLoaderCallback() {
            override fun onLoaded(metadataRepo: MetadataRepo) { outcome.add(metadataRepo) }
            override fun onFailed(throwable: Throwable?) { outcome.add(throwable ?: Unit) }
        })
        assertTrue(outcome.poll(10, TimeUnit.SECONDS) is RuntimeException)
    }
}
