/*
 * Re-runs HomeScreenKt.MobileOrb_au3_HiA with the state, click handler and modifier captured at
 * construction. It takes the composer from its first argument and passes flags from
 * Updater.updateChangedFlags, so the orb can be recomposed from the stored values.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

/**
 * Recomposes the mobile orb with the captured arguments.
 */
class HomeScreenLambda18(
    val active: Boolean,
    val busy: Boolean,
    val connected: Boolean,
    val latencyMs: Int?,
    val onClick: Function0<*>,
    val modifier: Modifier,
    changed: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        val updateChangedFlags = Updater.updateChangedFlags(1572865)
        HomeScreenKt.MobileOrb_au3_HiA(active, busy, connected, latencyMs, onClick, modifier, composer, updateChangedFlags)
        return Unit
    }
}
