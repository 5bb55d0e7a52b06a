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
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.settings.SettingKeys
import io.nautilus.android.ui.components.UiText
import io.nautilus.android.ui.components.XCard
import io.nautilus.android.ui.components.resolve
import io.nautilus.android.viewmodel.CfgOverrideViewModel
import io.nautilus.android.viewmodel.CfgVpnViewModel
import io.nautilus.android.viewmodel.saveSetting
import kotlinx.coroutines.flow.merge
import org.xflash.android.R

/**
 * VPN settings: LAN through the VPN, allow bypass and start on boot as switches; MTU, IPv6 and the
 * TLS fingerprint through the edit dialog. Each save is told through [onMessage]; the service reads
 * the values at its next start.
 */
@Composable
fun CfgVpnScreen(
    onMessage: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    model: CfgVpnViewModel = hiltViewModel(),
    overrideModel: CfgOverrideViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val lanViaVpn by model.lanFilter.collectAsStateWithLifecycle()
    val allowBypass by model.allowBypassVpn.collectAsStateWithLifecycle()
    val bootStart by model.bootStart.collectAsStateWithLifecycle()
    val mtu by model.mtu.collectAsStateWithLifecycle()
    val ipv6 by model.ipv6.collectAsStateWithLifecycle()
    val fingerprint by overrideModel.tlsFingerprint.collectAsStateWithLifecycle()
    // The key of the value the dialog edits ("mtu", "ipv6" or "fp"); null while it is closed.
    val editing = remember { mutableStateOf<String?>(null) }

    val mtuSpec = CfgEditSpec(stringResource(R.string.cfg_vpn_mtu), CfgFieldKind.PORT, hint = stringResource(R.string.cfg_vpn_mtu_sub))
    val ipv6Spec = CfgEditSpec(
        stringResource(R.string.cfg_ipv6),
        CfgFieldKind.SELECT,
        options = listOf(
            CfgOption("auto", stringResource(R.string.cfg_ipv6_auto), null),
            CfgOption("on", stringResource(R.string.cfg_ipv6_on), null),
            CfgOption("off", stringResource(R.string.cfg_ipv6_off), null),
        ),
    )
    val fpSpec = CfgEditSpec(stringResource(R.string.cfg_tls_fp), CfgFieldKind.TEXT, hint = stringResource(R.string.cfg_tls_fp_sub))

    LaunchedEffect(model, overrideModel) {
        merge(model.events, overrideModel.events).collect { event ->
            if (event is UiText) onMessage(event.resolve(context))
        }
    }

    Box(modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            CfgHeader(stringResource(R.string.tools_vpn), onBack)
            XCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                CfgSwitchRow(
                    stringResource(R.string.cfg_lan_via_vpn), lanViaVpn == true, model::setLanFilter,
                    subtitle = stringResource(R.string.cfg_lan_via_vpn_sub),
                )
                CfgSwitchRow(
                    stringResource(R.string.cfg_allow_bypass), allowBypass == true, model::setAllowBypassVpn,
                    subtitle = stringResource(R.string.cfg_allow_bypass_sub),
                )
                CfgSwitchRow(
                    stringResource(R.string.cfg_boot_start), bootStart == true, model::setBootStart,
                    subtitle = stringResource(R.string.cfg_boot_start_sub),
                )
                val (mtuValue, mtuEmpty) = fmtCfgValue(mtuSpec, mtu.toString())
                CfgLinkRow(mtuSpec.label, stringResource(R.string.cfg_vpn_mtu_sub), mtuValue, { editing.value = "mtu" }, mtuEmpty)
                val (ipv6Value, ipv6Empty) = fmtCfgValue(ipv6Spec, ipv6)
                CfgLinkRow(ipv6Spec.label, stringResource(R.string.cfg_ipv6_sub), ipv6Value, { editing.value = "ipv6" }, ipv6Empty)
            }
            Spacer(Modifier.height(12.dp))
            XCard(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                val (fpValue, fpEmpty) = fmtCfgValue(fpSpec, fingerprint)
                CfgLinkRow(fpSpec.label, stringResource(R.string.cfg_tls_fp_sub), fpValue, { editing.value = "fp" }, fpEmpty)
            }
            Spacer(Modifier.height(24.dp))
        }

        editing.value?.let { key ->
            val (spec, current) = when (key) {
                "mtu" -> mtuSpec to mtu.toString()
                "ipv6" -> ipv6Spec to ipv6.orEmpty()
                else -> fpSpec to fingerprint.orEmpty()
            }
            CfgEditDialog(
                spec,
                current,
                onSave = { input -> saveCfgEdit(key, input, model, overrideModel); editing.value = null },
                onDismiss = { editing.value = null },
            )
        }
    }
}

/**
 * Saves what the edit dialog gave for the setting [key]: the TLS fingerprint as typed; the MTU as a
 * number kept within 576..9000 (a non-number saves the default, and either adjustment is told); the
 * IPv6 mode as chosen. An unknown key saves nothing.
 */
internal fun saveCfgEdit(key: String, input: String, model: CfgVpnViewModel, overrideModel: CfgOverrideViewModel) {
    when (key) {
        "fp" -> saveSetting(
            overrideModel.viewModelScope, overrideModel.store, overrideModel._events,
            SettingKeys.tlsFingerprint, input, R.string.cfg_tls_fp, true, false, false,
        )
        "mtu" -> {
            val parsed = input.toIntOrNull()
            val mtu = parsed ?: SettingKeys.vpnMtu.default_
            val coerced = mtu.coerceIn(576, 9000)
            model.save(SettingKeys.vpnMtu, coerced, R.string.cfg_vpn_mtu, clamped = coerced != mtu, invalid = parsed == null)
        }
        "ipv6" -> model.save(SettingKeys.ipv6Mode, input, R.string.cfg_ipv6)
    }
}
