/*
 * Wraps a call to one of two screen composables in a Function2, so that it can be passed on as
 * composable content. Id 0 renders HomeScreen and any other id renders ResourcesHubScreen. Values
 * are stored by position, and each branch casts first, fourth and fifth back to the types its
 * constructor put there. second, third and modifier are forwarded unchanged.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import io.nautilus.android.viewmodel.ProvidersViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

/**
 * second and third are typed as Function0 callbacks; first, fourth and fifth hold different types
 * depending on the id.
 */
public class HomeScreenLambda1 private constructor(
    private val classId: Int,
    private val first: Any?,
    private val second: Function0<Unit>,
    private val third: Function0<Unit>,
    private val fourth: Any?,
    private val fifth: Any?,
    private val modifier: Modifier,
) : Function2<GapComposer, Int, Unit> {
    /**
     * Both branches pass a constant through Updater.updateChangedFlags, 49 for HomeScreen and 1
     * for ResourcesHubScreen, rather than a value derived from changed.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        when (this.classId) {
            0 -> {
                val state = this.first as MutableState<StatusSummary?>
                val onDisconnect = this.fourth as Function0<Unit>
                val onOpenTools = this.fifth as Function0<Unit>
                HomeScreen(
                    state = state,
                    onConnect = this.second,
                    onOpenProfiles = this.third,
                    onDisconnect = onDisconnect,
                    onOpenTools = onOpenTools,
                    modifier = this.modifier,
                    composer = composer,
                    changed = Updater.updateChangedFlags(49),
                )
            }
            else -> {
                // These casts hold only for objects built by the second constructor, which stores
                // id 1.
                val onProviderSwitch = this.first as Function1<AndroidConnection, Unit>
                val onMihomoSwitch = this.fourth as Function1<Boolean, Unit>
                val viewModel = this.fifth as ProvidersViewModel
                ResourcesHubScreen(
                    onProviderSwitch = onProviderSwitch,
                    onServiceToggle = this.second,
                    onMihomoSwitch = onMihomoSwitch,
                    onOpenSubscriptions = this.third,
                    modifier = this.modifier,
                    viewModel = viewModel,
                    composer = composer,
                    changed = Updater.updateChangedFlags(1),
                )
            }
        }
    }

    /**
     * Stores id 0. By position, summary becomes onConnect, reconnectKey becomes onOpenProfiles,
     * permission becomes onDisconnect and launchNow becomes onOpenTools.
     */
    public constructor(
        stats: MutableState<StatusSummary?>,
        summary: Function0<Unit>,
        reconnectKey: Function0<Unit>,
        permission: Function0<Unit>,
        launchNow: Function0<Unit>,
        modifier: Modifier,
        flags: Int,
    ) : this(0, stats, summary, reconnectKey, permission, launchNow, modifier)

    /**
     * Stores id 1. serviceRunning becomes onServiceToggle, alive fills the third slot and becomes
     * onOpenSubscriptions, mihomoRunning fills the fourth slot and becomes onMihomoSwitch, and
     * viewModel fills the fifth.
     */
    public constructor(
        state: Function1<AndroidConnection, Unit>,
        serviceRunning: Function0<Unit>,
        mihomoRunning: Function1<Boolean, Unit>,
        alive: Function0<Unit>,
        modifier: Modifier,
        viewModel: ProvidersViewModel,
        flags: Int,
    ) : this(1, state, serviceRunning, alive, mihomoRunning, viewModel, modifier)
}
