/*
 * Renders the body of a VPN settings column: three switch rows bound to the model's LAN-filter,
 * bypass and boot-start setters, then two link rows showing a formatted MTU value and an IPv6
 * value. Each row reads its value from the captured State objects, so this body recomposes when
 * any of them change. Callbacks are kept in composer remember slots. The switch setters are
 * rebuilt whenever the model instance changes, while the two link-row click handlers are built
 * only on first composition. Rows are emitted in a fixed order, and the remember slots are read
 * back in that same order on every pass.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.os.BundleKt

import io.nautilus.android.viewmodel.CfgVpnViewModel

import org.xflash.android.R

/** CfgVpnScreen content lambda capturing model, lanSpec, mtuSpec,
 *  lanViaVpn, allowBypass, bootStart, mtu, mtuValue, ipv6 states. */
class CfgVpnScreenLambda0(
    val model: CfgVpnViewModel,
    val lanSpec: CfgEditSpec,
    val mtuSpec: CfgEditSpec,
    val lanViaVpn: State<Boolean>,
    val allowBypass: State<Boolean>,
    val bootStart: State<Boolean>,
    val mtu: State<Int>,
    val mtuValue: MutableState<String>,
    val ipv6: State<String>,
) : Function3<ColumnScope, GapComposer, Int, Unit> {
    /**
     * Called by the column with its scope, the composer and a change bitmask. The unchecked casts
     * below turn the untyped remembered slot values back into callback types.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: ColumnScope,
        composer: GapComposer,
        changed: Int,
    ) {
        val model = this.model
        val lanSpec = this.lanSpec
        val mtuSpec = this.mtuSpec
        val lanViaVpn = this.lanViaVpn
        val allowBypass = this.allowBypass
        val bootStart = this.bootStart
        val mtu = this.mtu
        val mtuValue = this.mtuValue
        val ipv6 = this.ipv6
        // When shouldExecute declines, skipToGroupEnd keeps the rows emitted earlier and the body
        // returns at once. For example, changed = 16 passes 0 and false (16 and 17 = 16), while
        // changed = 0 passes 0 and true.
        if (!composer.shouldExecute(changed and 1, changed and 17 != 16)) {
            composer.skipToGroupEnd()
            return
        }

        // Each switch callback is remembered and recreated only when the model instance changes.
        val lanLabel = BundleKt.stringResource(R.string.cfg_lan_via_vpn, composer)
        val lanSub = BundleKt.stringResource(R.string.cfg_lan_via_vpn_sub, composer)
        // Reading .value during composition subscribes this body to lanViaVpn, so a change
        // elsewhere redraws the switch.
        val lanChecked = lanViaVpn.value
        val lanModelChanged = composer.changedInstance(model)
        var onLanFilter = composer.rememberedValue()
        // Empty is the value rememberedValue returns for a slot that has never been written, so
        // each remember block below fills its slot on first composition.
        val policy = Composer.Companion.Empty
        if (lanModelChanged || onLanFilter === policy) {
            // A bound reference to the model's setter, so toggling the switch writes straight into
            // the view model.
            onLanFilter = model::setLanFilter
            composer.updateRememberedValue(onLanFilter)
        }
        ConnsScreenKt.CfgSwitchRow(
            lanLabel,
            lanChecked,
            onLanFilter as (Boolean) -> Unit,
            null,
            lanSub,
            true,
            false,
            false,
            composer,
            196608,
            200,
        )

        val bypassLabel = BundleKt.stringResource(R.string.cfg_allow_bypass, composer)
        val bypassSub = BundleKt.stringResource(R.string.cfg_allow_bypass_sub, composer)
        val bypassChecked = allowBypass.value
        val bypassModelChanged = composer.changedInstance(model)
        var onAllowBypass = composer.rememberedValue()
        if (bypassModelChanged || onAllowBypass === policy) {
            // The bypass switch follows the same remember pattern, keyed on the model instance,
            // but passes different flag arguments to CfgSwitchRow.
            onAllowBypass = model::setAllowBypassVpn
            composer.updateRememberedValue(onAllowBypass)
        }
        ConnsScreenKt.CfgSwitchRow(
            bypassLabel,
            bypassChecked,
            onAllowBypass as (Boolean) -> Unit,
            null,
            bypassSub,
            false,
            false,
            false,
            composer,
            0,
            232,
        )

        val bootLabel = BundleKt.stringResource(R.string.cfg_boot_start, composer)
        val bootSub = BundleKt.stringResource(R.string.cfg_boot_start_sub, composer)
        val bootChecked = bootStart.value
        val bootModelChanged = composer.changedInstance(model)
        var onBootStart = composer.rememberedValue()
        if (bootModelChanged || onBootStart === policy) {
            onBootStart = model::setBootStart
            composer.updateRememberedValue(onBootStart)
        }
        ConnsScreenKt.CfgSwitchRow(
            bootLabel,
            bootChecked,
            onBootStart as (Boolean) -> Unit,
            null,
            bootSub,
            false,
            false,
            false,
            composer,
            0,
            232,
        )

        // The Int MTU is turned into text and formatted through lanSpec, which also supplies the
        // row label. fmtCfgValue returns a pair: the display text, and a flag passed as the row's
        // last argument.
        val mtuText = mtu.value.toString()
        val mtuFormatted = ConnsScreenKt.fmtCfgValue(lanSpec, mtuText, composer)
        val mtuVal = mtuFormatted.first
        val mtuDirty = mtuFormatted.second
        val mtuLabel = lanSpec.label
        val mtuSub = BundleKt.stringResource(R.string.cfg_vpn_mtu_sub, composer)
        // No key is checked here, so the handler built from mtuValue is created once and then
        // reused for as long as this slot lives.
        var mtuClick = composer.rememberedValue()
        if (mtuClick === policy) {
            mtuClick = LogsScreenLambda1(mtuValue, 22)
            composer.updateRememberedValue(mtuClick)
        }
        ConnsScreenKt.CfgLinkRow(
            48,
            composer,
            null,
            mtuLabel,
            mtuSub,
            mtuVal,
            mtuClick as () -> Unit,
            mtuDirty,
        )

        // The IPv6 row takes its formatting and label from mtuSpec. Its click handler also wraps
        // mtuValue, with 23 in place of 22.
        val ipv6Formatted = ConnsScreenKt.fmtCfgValue(mtuSpec, ipv6.value, composer)
        val ipv6Val = ipv6Formatted.first
        val ipv6Dirty = ipv6Formatted.second
        val ipv6Label = mtuSpec.label
        val ipv6Sub = BundleKt.stringResource(R.string.cfg_ipv6_sub, composer)
        var ipv6Click = composer.rememberedValue()
        if (ipv6Click === policy) {
            ipv6Click = LogsScreenLambda1(mtuValue, 23)
            composer.updateRememberedValue(ipv6Click)
        }
        ConnsScreenKt.CfgLinkRow(
            48,
            composer,
            null,
            ipv6Label,
            ipv6Sub,
            ipv6Val,
            ipv6Click as () -> Unit,
            ipv6Dirty,
        )
    }
}
