package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.nautilus.android.client.settings.SettingKeys
import io.nautilus.android.ui.components.ASegmented
import io.nautilus.android.ui.components.SectionLabel
import io.nautilus.android.ui.components.UiText
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.resolve
import io.nautilus.android.viewmodel.CfgAppViewModel
import org.xflash.android.R

/** The theme values, in the order of the theme selector; MainActivity reads them from `app_theme`. */
private val ThemeValues = listOf("light", "dark", "system")

/**
 * App settings: the theme, the ongoing notification's settings (status-bar speed, hidden, timer), the
 * notification permission check, accessibility mode and the node test timeout. Each save is told
 * through [onMessage].
 */
@Composable
fun CfgAppScreen(
    onMessage: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    model: CfgAppViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val theme by model.theme.collectAsStateWithLifecycle()
    val statusbarSpeed by model.statusbarSpeed.collectAsStateWithLifecycle()
    val disableNotifCheck by model.disableNotifCheck.collectAsStateWithLifecycle()
    val hideNotif by model.hideNotif.collectAsStateWithLifecycle()
    val notifTimer by model.notifTimer.collectAsStateWithLifecycle()
    val a11yMode by model.a11yMode.collectAsStateWithLifecycle()
    val testTimeoutMs by model.testTimeoutMs.collectAsStateWithLifecycle()
    val editingTimeout = remember { mutableStateOf(false) }
    val timeoutSpec = CfgEditSpec(
        stringResource(R.string.cfg_test_timeout), CfgFieldKind.PORT, hint = stringResource(R.string.cfg_test_timeout_sub), unit = "ms",
    )

    LaunchedEffect(model) {
        model.events.collect { event -> if (event is UiText) onMessage(event.resolve(context)) }
    }

    Box(modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            CfgHeader(stringResource(R.string.tools_app_settings), onBack)
            SectionLabel(stringResource(R.string.cfg_theme))
            ASegmented(
                listOf(
                    stringResource(R.string.cfg_theme_light),
                    stringResource(R.string.cfg_theme_dark),
                    stringResource(R.string.cfg_theme_system),
                ),
                ThemeValues.indexOf(theme),
                { index -> model.save(SettingKeys.appTheme, ThemeValues[index], R.string.cfg_theme) },
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                minHeight = 40.dp,
            )
            Spacer(Modifier.height(16.dp))
            XCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                CfgSwitchRow(
                    stringResource(R.string.cfg_statusbar_speed), statusbarSpeed == true,
                    { model.save(SettingKeys.statusbarSpeed, it, R.string.cfg_statusbar_speed) },
                    subtitle = stringResource(R.string.cfg_statusbar_speed_sub),
                )
                CfgSwitchRow(
                    stringResource(R.string.cfg_hide_notif), hideNotif == true,
                    { model.save(SettingKeys.hideNotif, it, R.string.cfg_hide_notif) },
                    subtitle = stringResource(R.string.cfg_hide_notif_sub),
                )
                CfgSwitchRow(
                    stringResource(R.string.cfg_notif_timer), notifTimer == true,
                    { model.save(SettingKeys.notifTimer, it, R.string.cfg_notif_timer) },
                    subtitle = stringResource(R.string.cfg_notif_timer_sub),
                )
                CfgSwitchRow(
                    stringResource(R.string.cfg_disable_notif_check), disableNotifCheck == true,
                    { model.save(SettingKeys.disableNotifCheck, it, R.string.cfg_disable_notif_check) },
                    subtitle = stringResource(R.string.cfg_disable_notif_check_sub),
                )
                CfgSwitchRow(
                    stringResource(R.string.cfg_a11y_mode), a11yMode == true,
                    { model.save(SettingKeys.a11yMode, it, R.string.cfg_a11y_mode) },
                    subtitle = stringResource(R.string.cfg_a11y_mode_sub),
                )
            }
            Spacer(Modifier.height(12.dp))
            XCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                val (value, empty) = fmtCfgValue(timeoutSpec, testTimeoutMs?.toString())
                CfgLinkRow(timeoutSpec.label, stringResource(R.string.cfg_test_timeout_sub), value, { editingTimeout.value = true }, empty)
            }
            Spacer(Modifier.height(24.dp))
        }

        if (editingTimeout.value) {
            CfgEditDialog(
                timeoutSpec,
                testTimeoutMs?.toString().orEmpty(),
                onSave = { input ->
                    // As the node tests use it: within 1..30 s; a non-number saves the default.
                    val parsed = input.toIntOrNull()
                    val timeout = parsed ?: SettingKeys.testTimeoutMs.default_
                    val coerced = timeout.coerceIn(1_000, 30_000)
                    model.save(SettingKeys.testTimeoutMs, coerced, R.string.cfg_test_timeout, clamped = coerced != timeout, invalid = parsed == null)
                    editingTimeout.value = false
                },
                onDismiss = { editingTimeout.value = false },
            )
        }
    }
}
