package io.nautilus.android.viewmodel

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.MapEnvOverrides
import io.nautilus.android.client.settings.SettingKeys
import io.nautilus.android.data.PackageManagerAppsSource
import io.nautilus.android.data.PmAppIconLoader
import io.nautilus.android.di.settingsDataStore
import io.nautilus.android.ui.components.UiText
import io.nautilus.android.ui.components.resolve
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.xflash.android.R

/** The settings and per-app routing view models over the settings store. */
@RunWith(RobolectricTestRunner::class)
class SettingsViewModelsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val store = DataStoreSettingsStore(context.settingsDataStore, MapEnvOverrides(emptyMap<String, String>()))

    @Before
    fun clearSettings() = runBlocking<Unit> {
        Dispatchers.setMain(Dispatchers.Unconfined)
        // One settings store serves the whole test run.
        context.settingsDataStore.edit { it.clear() }
    }

    private val models = ArrayList<ViewModel>()

    @After
    fun resetMain() {
        // The view models are never cleared otherwise, and would go on collecting on the next test's main thread.
        models.forEach { it.viewModelScope.cancel() }
        Dispatchers.resetMain()
    }

    private fun <T : ViewModel> T.kept(): T = also { models += it }

    /** The next event [save] leads to, as the screen shows it. */
    private fun nextMessage(events: SharedFlow<Any>, save: () -> Unit): String = runBlocking {
        val event = async(start = CoroutineStart.UNDISPATCHED) { events.first() }
        save()
        (withTimeout(5_000) { event.await() } as UiText).resolve(context)
    }

    private fun installLaunchable(pkg: String, label: String, launcher: Boolean = true) {
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            requestedPermissions = arrayOf(Manifest.permission.INTERNET)
        })
        if (launcher) {
            val activity = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(activity)
            pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    @Test
    fun mtuIsSavedAndAClampedOrInvalidEntryIsReported() = runBlocking {
        val model = CfgVpnViewModel(store).kept()

        // The MTU dialog keeps an entry of 100 within 576..9000 and says so.
        assertEquals("MTU saved as 576 (kept within the allowed range)", nextMessage(model.events) {
            model.save(SettingKeys.vpnMtu, 576, R.string.cfg_vpn_mtu, clamped = true)
        })
        assertEquals(576, store.flow(SettingKeys.vpnMtu).first())
        // An entry that is no number saves the default; that it was invalid wins over the clamp.
        assertEquals("Invalid value; 1500 was saved instead", nextMessage(model.events) {
            model.save(SettingKeys.vpnMtu, 1500, R.string.cfg_vpn_mtu, clamped = true, invalid = true)
        })
        assertEquals(1500, withTimeout(5_000) { model.mtu.first { it == 1500 } })
    }

    @Test
    fun themeIsSavedAndShown() = runBlocking {
        val model = CfgAppViewModel(store).kept()
        assertEquals("Theme saved", nextMessage(model.events) { model.save(SettingKeys.appTheme, "light", R.string.cfg_theme) })
        assertEquals("light", withTimeout(5_000) { model.theme.first { it == "light" } })
    }

    @Test
    fun tlsFingerprintIsSavedAsTheOverrideDialogSavesIt() = runBlocking {
        val model = CfgOverrideViewModel(store).kept()
        assertEquals("TLS fingerprint saved", nextMessage(model.events) {
            saveSetting(model.viewModelScope, model.store, model._events, SettingKeys.tlsFingerprint, "chrome", R.string.cfg_tls_fp, true, false, false)
        })
        assertEquals("chrome", withTimeout(5_000) { model.tlsFingerprint.first { it == "chrome" } })
    }

    @Test
    fun aBypassAppIsSavedAndReported() = runBlocking {
        installLaunchable("com.example.maps", "Maps")
        val model = RoutingViewModel(PackageManagerAppsSource(context), store, PmAppIconLoader(context)).kept()
        val maps = withTimeout(5_000) { model.apps.first { it.isNotEmpty() } }.single()

        assertEquals("The app now bypasses the VPN", nextMessage(model.events) { model.toggle(maps, true) })
        assertEquals(setOf("com.example.maps"), withTimeout(5_000) { model.bypass.first { it.isNotEmpty() } })
        assertEquals("The app goes through the VPN again", nextMessage(model.events) { model.toggle(maps, false) })
        assertEquals(emptySet<String>(), store.flow(SettingKeys.bypassApps).first())
    }

    @Test
    fun bypassEntriesOfUninstalledAppsAreDroppedAndInstalledOnesKept() = runBlocking {
        installLaunchable("com.example.maps", "Maps")
        // Installed but absent from the app list (no launcher): still a package the tunnel knows.
        installLaunchable("com.example.sync", "Sync", launcher = false)
        context.settingsDataStore.edit { it[stringSetPreferencesKey("bypass_apps")] = setOf("com.example.maps", "com.example.sync", "com.example.gone") }

        RoutingViewModel(PackageManagerAppsSource(context), store, PmAppIconLoader(context)).kept()

        // The package lookups may need the main looper, which this thread holds: run it while waiting.
        val deadline = System.currentTimeMillis() + 5_000
        while (store.flow(SettingKeys.bypassApps).first().size != 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(setOf("com.example.maps", "com.example.sync"), store.flow(SettingKeys.bypassApps).first())
    }
}
