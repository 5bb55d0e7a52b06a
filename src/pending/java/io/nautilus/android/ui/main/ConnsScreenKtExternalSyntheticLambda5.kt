/*
 * Bundles several one-argument callbacks into one Function1. The primary constructor stores four
 * captured values and a selector, and invoke casts the slots and the argument back to the types
 * that branch expects. The branches fill a lazy list from a captured list, step clamped, infinite,
 * fling and mouse-wheel animations frame by frame, open a text input session, launch a credential
 * sign-in activity, and save a settings dialog's value. Any selector outside 0 to 6 falls through
 * to the settings branch. The animation branches stop their AnimationScope by clearing its running
 * flag and calling onCancel, and they leave their progress in the captured Ref holders for the
 * caller to read.
 */
package io.nautilus.android.ui.main

import android.content.Intent
import android.os.CancellationSignal
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.ArcSplineKt
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.foundation.gestures.DraggableKt
import androidx.compose.foundation.gestures.MouseWheelScrollingLogic
import androidx.compose.foundation.gestures.`ScrollingLogic$doFlingAnimation$2$reverseScope$1`
import androidx.compose.foundation.gestures.`ScrollingLogic$nestedScrollScope$1`
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.text.`CoreTextFieldKt$CoreTextField$lambda$18$0$$inlined$onDispose$1`
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.text.`SaversKt$$ExternalSyntheticLambda5`
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TextInputService
import androidx.compose.ui.text.input.TextInputSession
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.playservices.`CredentialProviderPlayServicesImpl$$ExternalSyntheticLambda0`
import androidx.credentials.playservices.`CredentialProviderPlayServicesImpl$Companion`
import androidx.credentials.playservices.controllers.CredentialProviderController
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity
import androidx.credentials.playservices.controllers.identitycredentials.getcredential.GetCredentialController
import androidx.datastore.core.`SimpleActor$$ExternalSyntheticLambda0`
import androidx.lifecycle.viewModelScope
import com.google.android.gms.identitycredentials.PendingGetCredentialHandle
import io.nautilus.android.client.settings.SettingKeys
import io.nautilus.android.client.settings.StringKey
import io.nautilus.android.viewmodel.CfgOverrideViewModel
import io.nautilus.android.viewmodel.CfgVpnViewModel
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.text.CharsKt
import kotlinx.coroutines.CoroutineScope
import org.xflash.android.R

/**
 * Function object shared by several lambdas: [classId] selects the body that [invoke] runs,
 * the captured values are held in [first] to [fourth].
 */
@Suppress("UNCHECKED_CAST")
class ConnsScreenKtExternalSyntheticLambda5(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val classId: Int,
) : Function1<Any?, Any?> {

    /**
     * Selects branch 2 but keeps the call-site argument order, storing the transition in first and
     * the override-time state in third to match that branch's casts.
     */
    constructor(
        state: MutableState<*>,
        transition: InfiniteTransition,
        ref: Ref.FloatRef,
        scope: CoroutineScope,
    ) : this(transition, ref, state, scope, 2)

    /**
     * Selects branch 7, the settings save; the state moves to the third slot and the override
     * model to the fourth, matching the casts in the final branch.
     */
    constructor(
        key: String,
        model: CfgVpnViewModel,
        overrideModel: CfgOverrideViewModel,
        state: MutableState<*>,
    ) : this(key, model, state, overrideModel, 7)

    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            0 -> {
                val list = first as List<*>
                val resolver = second as AppInfoResolver
                val firstState = third as MutableState<*>
                val secondState = fourth as MutableState<*>
                // Branch 0 receives the LazyListIntervalContent being built and adds one item per
                // list element, with keys and content types derived from the same list.
                val content = arg as LazyListIntervalContent
                val keyOf = `SaversKt$$ExternalSyntheticLambda5`(18)
                val size = list.size
                val keys = `Latch$await$2$2`(7, keyOf, list)
                val contentTypes =
                    `NodesScreenKt$NodesScreen$lambda$89$lambda$88$$inlined$itemsIndexed$default$2`(1, list)
                val itemContent =
                    `ConnsScreenKt$ConnsScreen$lambda$46$lambda$38$lambda$37$lambda$36$$inlined$itemsIndexed$default$3`(
                        list, list, resolver, firstState, secondState
                    )
                // The row content is wrapped in a ComposableLambdaImpl with a fixed key and
                // tracking enabled, and it captures the resolver and both states for every row.
                content.items(size, keys, contentTypes, ComposableLambdaImpl(2039820996, true, itemContent))
                // This item is added after the rows, so it always appears last, including when the
                // list is empty.
                LazyListIntervalContent.`item$default`(content, ConnsScreenKt.`lambda$1437376904`)
                Unit
            }
            1 -> {
                // Branch 1 runs on each frame of an Animatable animation that has bounds: it
                // mirrors the frame into the Animatable's state, then checks the value against the
                // bounds.
                val animatable = first as Animatable<Any?, *>
                val animationState = second as AnimationState<Any?, *>
                val block = third as Function1<Any?, Any?>?
                val reachedBound = fourth as Ref.BooleanRef
                val scope = arg as AnimationScope<Any?, *>
                ArcSplineKt.updateState(scope, animatable.internalState)
                val scopeValue = scope.`value$delegate`
                // Example: with an upper bound of 1.0 and a frame value of 1.2, clamped is 1.0, so
                // the value is pinned and the animation stops; within the bounds, clamped equals
                // the frame value and only the block runs.
                val clamped = Animatable.`_access$clampToBounds`(animatable, scopeValue.value)
                if (clamped != scopeValue.value) {
                    animatable.internalState.`value$delegate`.value = clamped
                    animationState.`value$delegate`.value = clamped
                    // The block runs after the clamped value is written, so it observes the bound
                    // rather than the overshoot.
                    if (block != null) {
                        block.invoke(animatable)
                    }
                    scope.`isRunning$delegate`.value = false
                    scope.onCancel.invoke()
                    // Set last so that, after the animation returns, the caller can tell that it
                    // was stopped at a bound.
                    reachedBound.element = true
                } else if (block != null) {
                    block.invoke(animatable)
                }
                Unit
            }
            2 -> {
                val state = third as MutableState<*>
                val transition = first as InfiniteTransition
                val durationScale = second as Ref.FloatRef
                val scope = fourth as CoroutineScope
                // Branch 2 is the per-frame callback of an InfiniteTransition; arg is the frame
                // time in nanoseconds.
                val frameTimeNanos = arg as Long
                val overrideTime = state.value as State<*>?
                val timeNanos = if (overrideTime != null) (overrideTime.value as Number).toLong() else frameTimeNanos
                val startTimeNanos = transition.startTimeNanos
                val vector = transition._animations
                // Restart all animations when first run or when the duration scale changed.
                if (startTimeNanos == Long.MIN_VALUE ||
                    durationScale.element != ArcSplineKt.getDurationScale(scope.coroutineContext)
                ) {
                    // Long.MIN_VALUE marks a transition that has not started. A restart anchors on
                    // the real frame time, not on an override, and every animation is flagged to
                    // take its own offset on the next computed frame.
                    transition.startTimeNanos = frameTimeNanos
                    val content = vector.content
                    val size = vector.size
                    for (index in 0 until size) {
                        (content[index] as InfiniteTransition.TransitionAnimationState<Any?, *>).startOnTheNextFrame = true
                    }
                    // The scale is stored after the flags are set, so later frames do not restart
                    // again unless the scale changes once more.
                    durationScale.element = ArcSplineKt.getDurationScale(scope.coroutineContext)
                }
                val scale = durationScale.element
                if (scale == 0.0f) {
                    // Animations are disabled: jump straight to the target values.
                    val content = vector.content
                    val size = vector.size
                    for (index in 0 until size) {
                        val animationState = content[index] as InfiniteTransition.TransitionAnimationState<Any?, *>
                        val mutableTargetValue = animationState.animation.mutableTargetValue
                        animationState.`value$delegate`.value = mutableTargetValue
                        // Flagged again so that, when the scale later becomes nonzero, each
                        // animation restarts from its beginning; in this path isRunning is left
                        // unchanged.
                        animationState.startOnTheNextFrame = true
                    }
                } else {
                    // Elapsed time is divided by the scale: 1,000,000,000 ns since the start with
                    // a scale of 2.0 gives 500,000,000 ns of play time, so a larger scale slows
                    // the animations.
                    val playTimeNanos = ((timeNanos - transition.startTimeNanos) / scale).toLong()
                    val content = vector.content
                    val size = vector.size
                    var allFinished = true
                    for (index in 0 until size) {
                        val animationState = content[index] as InfiniteTransition.TransitionAnimationState<Any?, *>
                        if (!animationState.isFinished) {
                            animationState.`this$0`.`refreshChildNeeded$delegate`.value = false
                            if (animationState.startOnTheNextFrame) {
                                animationState.startOnTheNextFrame = false
                                // The first computed frame stores the current play time as the
                                // offset, so elapsedNanos starts at 0 for that animation.
                                animationState.playTimeNanosOffset = playTimeNanos
                            }
                            val elapsedNanos = playTimeNanos - animationState.playTimeNanosOffset
                            val valueFromNanos = animationState.animation.getValueFromNanos(elapsedNanos)
                            animationState.`value$delegate`.value = valueFromNanos
                            animationState.isFinished = animationState.animation.isFinishedFromNanos(elapsedNanos)
                        }
                        if (!animationState.isFinished) {
                            allFinished = false
                        }
                    }
                    // The transition reports running while any animation is unfinished; finished
                    // animations are skipped and keep their last value.
                    transition.`isRunning$delegate`.value = !allFinished
                }
                Unit
            }
            3 -> {
                val lastValue = first as Ref.FloatRef
                val reverseScope = second as `ScrollingLogic$doFlingAnimation$2$reverseScope$1`
                val velocity = third as Ref.FloatRef
                val scope = arg as AnimationScope<Any?, AnimationVector>
                // Branch 3 steps a fling: each frame scrolls by the change since the last frame's
                // value, not by the absolute animated value.
                val delta = (scope.`value$delegate`.value as Number).toFloat() - lastValue.element
                val consumed = reverseScope.scrollBy(delta)
                lastValue.element = (scope.`value$delegate`.value as Number).toFloat()
                // The current velocity is converted out of the animation vector and kept in the
                // Ref, so the caller has it after the fling stops.
                velocity.element = (scope.typeConverter.convertFromVector.invoke(scope.velocityVector) as Number)
                    .toFloat()
                // Stop the fling once the scroll is no longer fully consumed.
                if (abs(delta - consumed) > 0.5f) {
                    // Example: a delta of 10.0 with 9.0 consumed leaves 1.0, which is above 0.5,
                    // so the fling is cancelled; leftovers of at most half a unit are tolerated.
                    scope.`isRunning$delegate`.value = false
                    scope.onCancel.invoke()
                }
                Unit
            }
            4 -> {
                val scrolled = first as Ref.FloatRef
                val logic = second as MouseWheelScrollingLogic
                val nestedScope = third as `ScrollingLogic$nestedScrollScope$1`
                val stopCondition = fourth as `NautilusAppKt$$ExternalSyntheticLambda30`
                val scope = arg as AnimationScope<*, *>
                val value = scope.`value$delegate`
                val onCancel = scope.onCancel
                val isRunning = scope.`isRunning$delegate`
                // Branch 4 animates a mouse-wheel scroll; scrolled holds the total already
                // dispatched, so delta is only the new part of the animated value.
                val delta = (value.value as Number).toFloat() - scrolled.element
                if (!DraggableKt.`_access$isLowScrollingDelta`(delta)) {
                    // If the nested scroll leaves a remainder that is not low, the animation is
                    // cancelled and returns before scrolled is updated or the stop condition is
                    // checked.
                    if (!DraggableKt.`_access$isLowScrollingDelta`(delta - logic.dispatchMouseWheelScroll(nestedScope, delta))) {
                        isRunning.value = false
                        onCancel.invoke()
                        return Unit
                    }
                    // A low delta is not added, so it carries into the next frame's difference
                    // instead of being lost.
                    scrolled.element += delta
                }
                // The stop condition receives the running total, so it can end the animation based
                // on everything scrolled so far.
                if (stopCondition.invoke(scrolled.element) as Boolean) {
                    isRunning.value = false
                    onCancel.invoke()
                }
                Unit
            }
            5 -> {
                val state = first as LegacyTextFieldState
                val service = second as TextInputService
                val value = third as TextFieldValue
                val options = fourth as ImeOptions
                // Branch 5 starts an input session only when the field has focus; without focus
                // nothing starts, but the dispose handle is still returned.
                if (state.hasFocus) {
                    val processor = state.processor
                    val onValueChange = state.onValueChange
                    val onImeActionPerformed = state.onImeActionPerformed
                    val sessionRef = Ref.ObjectRef<TextInputSession?>()
                    // The edit-command handler is built before the session exists and reads it
                    // through sessionRef, which is filled once the session is created below.
                    val onEditCommands = `SimpleActor$$ExternalSyntheticLambda0`(processor, onValueChange, sessionRef, 5)
                    val platformTextInputService = service.platformTextInputService
                    platformTextInputService.startInput(value, options, onEditCommands, onImeActionPerformed)
                    val session = TextInputSession(service, platformTextInputService)
                    // The session is registered as the service's current session and also stored
                    // on the state, so later updates and disposal reach the same session.
                    service._currentInputSession.set(session)
                    sessionRef.element = session
                    state.inputSession = session
                }
                `CoreTextFieldKt$CoreTextField$lambda$18$0$$inlined$onDispose$1`()
            }
            6 -> {
                val signal = first as CancellationSignal?
                val controller = second as GetCredentialController
                val context = controller.context
                val executor = third as Executor
                val callback = fourth as CredentialManagerCallback<*, *>
                // Branch 6 receives the pending credential handle and opens HiddenActivity for the
                // sign-in flow, unless cancellationReviewer returns true for the signal.
                val handle = arg as PendingGetCredentialHandle
                if (!`CredentialProviderPlayServicesImpl$Companion`.`cancellationReviewer$credentials_play_services_auth`(signal)) {
                    val intent = Intent(context, HiddenActivity::class.java)
                    // Attaches the controller's result receiver and the BEGIN_SIGN_IN request type
                    // to the intent before the pending intent is added.
                    CredentialProviderController.generateHiddenActivityIntent(
                        controller.resultReceiver, intent, "BEGIN_SIGN_IN"
                    )
                    intent.putExtra("EXTRA_FLOW_PENDING_INTENT", handle.pendingIntent)
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        // The signal is checked again after a failed start, so a request cancelled
                        // in the meantime gets no failure callback; otherwise the failure is
                        // reported through the callback on the given executor.
                        if (!`CredentialProviderPlayServicesImpl$Companion`.`cancellationReviewer$credentials_play_services_auth`(signal)) {
                            executor.execute(`CredentialProviderPlayServicesImpl$$ExternalSyntheticLambda0`(callback, 8))
                        }
                    }
                }
                Unit
            }
            else -> {
                val key = first as String
                val model = second as CfgVpnViewModel
                val overrideModel = fourth as CfgOverrideViewModel
                val dialogState = third as MutableState<Any?>
                // The settings branch handles the dialog's confirmed input for the captured key;
                // an unknown key saves nothing.
                val input = arg as String
                when (key) {
                    "fp" -> {
                        val tlsFingerprint: StringKey = SettingKeys.tlsFingerprint
                        CharsKt.saveSetting(
                            overrideModel.viewModelScope, overrideModel.store, overrideModel._events,
                            tlsFingerprint, input, R.string.cfg_tls_fp, true, false, false
                        )
                    }
                    "mtu" -> {
                        // Non-numeric input falls back to the default MTU, and the result is then
                        // forced into the range 576 to 9000.
                        val parsed = input.toIntOrNull()
                        val mtu: Int
                        if (parsed != null) {
                            mtu = parsed
                        } else {
                            mtu = SettingKeys.vpnMtu.default_
                        }
                        val coerced = mtu.coerceIn(576, 9000)
                        // The two flags pass whether the value was clamped and whether the input
                        // failed to parse: "12000" saves 9000 with the first flag true, "abc"
                        // saves the coerced default with the second flag true, and "1400" saves
                        // 1400 with both flags false.
                        CfgVpnViewModel.`save$default`(
                            model, SettingKeys.vpnMtu, coerced, R.string.cfg_vpn_mtu,
                            coerced != mtu, parsed == null, 8
                        )
                    }
                    "ipv6" -> {
                        // The IPv6 mode is saved as the input string exactly as entered.
                        CfgVpnViewModel.`save$default`(
                            model, SettingKeys.ipv6Mode, input, R.string.cfg_ipv6, false, false, 56
                        )
                    }
                }
                // Resetting dialogState to null runs for every key, whether or not anything was
                // saved.
                dialogState.value = null
                Unit
            }
        }
    }
}
