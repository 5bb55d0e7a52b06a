/*
 * Hosts the Compose UI and turns its connect, disconnect and exit actions into intents for the VPN
 * service class named by string. Starting is a chain: an optional notification permission request,
 * then VPN consent through VpnService.prepare, then startForegroundService, with each launcher
 * callback carrying the chain on. DataStoreSettingsStore feeds two settings: a collector keeps
 * skipNotifCheck current, and the theme key is collected as Compose state. Both launchers are
 * fields, so they are registered before the activity starts, as the Activity Result API requires.
 */
package io.nautilus.android

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import androidx.compose.material3.SnackbarHostState
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.coroutineScope
import dagger.hilt.android.AndroidEntryPoint
import io.nautilus.android.client.settings.DataStoreSettingsStore
import io.nautilus.android.client.settings.SettingKeys
import io.nautilus.android.ui.main.NautilusApp
import io.nautilus.android.ui.theme.NautilusTheme
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var settings: DataStoreSettingsStore

    /** The shell's snackbar host, which the activity's own notices share with the screens. */
    private val snackbarHostState = SnackbarHostState()

    /** The App page's "skip the notification permission check", kept current for [requestStart]. */
    private var skipNotifCheck = false

    /**
     * Only RESULT_OK starts the service; if the user cancels the consent dialog, nothing happens
     * and no notice is shown.
     */
    private val prepareLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == RESULT_OK) startForegroundService(serviceIntent())
    }

    /**
     * A denial only adds a snackbar; the chain still goes on to VPN consent.
     */
    private val notifPermLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (!granted) {
            lifecycle.coroutineScope.launch {
                snackbarHostState.showSnackbar("通知权限被拒绝，VPN 会工作但收不到提示")
            }
        }
        // Repeats the tail of requestStart, because that method returned right after launching the
        // permission request.
        val prepare = VpnService.prepare(this)
        if (prepare != null) prepareLauncher.launch(prepare)
        else startForegroundService(serviceIntent())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs in the lifecycle scope; until the first value arrives skipNotifCheck stays
        // false, so the permission check is not skipped.
        lifecycle.coroutineScope.launch { settings.flow(SettingKeys.disableNotifCheck).collect { skipNotifCheck = it } }
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(
                Color.TRANSPARENT,
                Color.TRANSPARENT,
            ),
        )
        setContent {
            val themeKey by settings.flow(SettingKeys.appTheme).collectAsStateWithLifecycle(
                initialValue = SettingKeys.appTheme.default,
            )
            // Any stored value other than "light" or "dark", including the default, follows the
            // system setting.
            val isDark = when (themeKey) {
                "light" -> false
                "dark" -> true
                else -> isSystemInDarkTheme()
            }
            NautilusTheme(dark = isDark, dynamicColor = false) {
                NautilusApp(
                    onConnectClick = ::requestStart,
                    onDisconnectClick = ::requestStop,
                    onDisconnectAndExitClick = ::requestStandbyStart,
                    snackbarHostState = snackbarHostState,
                )
            }
        }
    }

    /**
     * Names the component by class name within this package, so the intent is explicit.
     */
    private fun serviceIntent(): Intent =
        Intent().setClassName(packageName, "io.nautilus.android.service.NautilusVpnService")

    /**
     * 1. POST_NOTIFICATIONS（Android 13+），拒绝不阻断；
     * 2. VpnService.prepare 同意对话框；
     * 3. startForegroundService 启动服务。
     * With the App page's "skip the notification permission check" on, step 1 is left out.
     */
    private fun requestStart() {
        // Below API 33 the notification permission is not requested at runtime, so this step is
        // passed over.
        if (Build.VERSION.SDK_INT >= 33 && !skipNotifCheck &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
        val prepare = VpnService.prepare(this)
        if (prepare != null) prepareLauncher.launch(prepare)
        else startForegroundService(serviceIntent())
    }

    private fun requestStop() {
        // Sent with startService and an action, not a foreground start; the service handles the
        // stop itself.
        startService(serviceIntent().setAction("io.nautilus.android.service.STOP"))
    }

    private fun requestStandbyStart() {
        // Any exception from startService is dropped, so a failed request gives no notice.
        runCatching {
            startService(serviceIntent().setAction("io.nautilus.android.service.STANDBY"))
        }
    }
}
