/*
 * Captures every argument of a CfgSwitchRow call so the row can be recomposed on its own by
 * invoking this object with a composer.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

/**
 * Recomposition callback that re-invokes [ConnsScreenKt.CfgSwitchRow] with its captured arguments.
 */
class CfgSwitchRowLambda(
    @JvmField val label: String?,
    @JvmField val checked: Boolean,
    @JvmField val onCheckedChange: Function1<Boolean?, Unit>?,
    @JvmField val modifier: Modifier?,
    @JvmField val subtitle: String?,
    @JvmField val enabled: Boolean,
    @JvmField val locked: Boolean,
    @JvmField val warning: Boolean,
    @JvmField val changedFlags: Int,
    @JvmField val defaultMask: Int,
) : Function2<GapComposer, Int, Unit> {
    /**
     * The changed value passed in is ignored. The flags captured at creation have their low bit
     * forced on and pass through updateChangedFlags, while defaultMask is forwarded unchanged.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        val updatedFlags = Updater.updateChangedFlags(changedFlags or 1)
        ConnsScreenKt.CfgSwitchRow(label, checked, onCheckedChange, modifier, subtitle, enabled, locked, warning, composer, updatedFlags, defaultMask)
    }
}
