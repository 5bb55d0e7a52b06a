/*
 * Five unrelated suspend lambdas share this one class, and classId picks which body runs. Each
 * constructor fixes the id and stores its captured values in saved, thisRef and pkg, whose meaning
 * depends on the id. create builds a fresh copy with the same captures, and invoke runs that copy.
 * invokeSuspend is a resumable state machine: label records the suspension point reached, and any
 * suspending call that returns COROUTINE_SUSPENDED makes the method return it too, so the method
 * is re-entered later with the resumed value. Id 0 edits the bypass-apps setting and emits a
 * message, 1 and 2 animate, 3 emits values forever, and 4 fills a produce-state with a URL.
 */
package io.nautilus.android.viewmodel

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.lazy.layout.LazyLayoutItemAnimation
import androidx.compose.foundation.lazy.layout.`LazyLayoutItemAnimation$animateAppearance$2$$ExternalSyntheticLambda0`
import androidx.compose.runtime.ProduceStateScopeImpl
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.tracing.Trace
import io.nautilus.android.client.panel.auth.DefaultAuthRepository
import io.nautilus.android.client.settings.SettingKeys
import io.nautilus.android.ui.components.UiText
import io.nautilus.android.ui.main.AuthScreenBypassEdit
import io.nautilus.android.ui.main.HomeScreenBypassLambda
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import org.xflash.android.R

class RoutingViewModelSetBypassLambda private constructor(
    private val classId: Int,
    private val on: Boolean,
    private var saved: Any?,
    private var thisRef: Any?,
    private val pkg: Any?,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * A value of 0 means not started. Before each suspending call the body raises label, so
     * re-entry skips the steps already done. Any value a body does not expect throws
     * IllegalStateException.
     */
    var label: Int = 0

    /**
     * Id 0: thisRef holds the view model and pkg the package string. create later puts the
     * coroutine scope into saved.
     */
    constructor(
        model: RoutingViewModel,
        on: Boolean,
        s: String,
        completion: Continuation<*>?
    ) : this(0, on, null, model, s, completion as Continuation<Any?>?)

    /**
     * Id 1: saved holds the item animation, thisRef the float spec and pkg the graphics layer.
     */
    constructor(
        on: Boolean,
        animation: LazyLayoutItemAnimation,
        spec: FiniteAnimationSpec<Float>,
        layer: GraphicsLayer,
        completion: Continuation<*>?
    ) : this(1, on, animation, spec, layer, completion as Continuation<Any?>?)

    /**
     * Id 2: saved holds the animatable, thisRef the spring spec and pkg the callback to run when
     * the animation ends.
     */
    constructor(
        animatable: Animatable<Float, *>,
        on: Boolean,
        spec: SpringSpec<Float>,
        function: () -> Unit,
        completion: Continuation<*>?
    ) : this(2, on, animatable, spec, function, completion as Continuation<Any?>?)

    /**
     * Id 3: thisRef holds the value supplier, and pkg holds the fixed value emitted when on is
     * false. create puts the collector into saved.
     */
    constructor(
        on: Boolean,
        function: () -> Any?,
        o: Any?,
        completion: Continuation<*>?
    ) : this(3, on, null, function, o, completion as Continuation<Any?>?)

    /**
     * Id 4: pkg holds the AuthViewModel. create puts the produce-state receiver into saved.
     */
    constructor(
        on: Boolean,
        model: AuthViewModel,
        completion: Continuation<*>?
    ) : this(4, on, null, null, model, completion as Continuation<Any?>?)

    /**
     * Every call returns a new instance with label 0, so each invoke starts at the first step
     * rather than at a half-finished state.
     */
    override fun create(o: Any?, completion: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<kotlin.Unit> {
        when (classId) {
            0 -> {
                val continuation = RoutingViewModelSetBypassLambda(thisRef as RoutingViewModel, on, pkg as String, completion)
                continuation.saved = o
                return continuation as kotlin.coroutines.Continuation<kotlin.Unit>
            }
            1 -> {
                val continuation = RoutingViewModelSetBypassLambda(on, saved as LazyLayoutItemAnimation, thisRef as FiniteAnimationSpec<Float>, pkg as GraphicsLayer, completion)
                return continuation as kotlin.coroutines.Continuation<kotlin.Unit>
            }
            2 -> {
                val continuation = RoutingViewModelSetBypassLambda(saved as Animatable<Float, *>, on, thisRef as SpringSpec<Float>, pkg as (() -> Unit), completion)
                return continuation as kotlin.coroutines.Continuation<kotlin.Unit>
            }
            3 -> {
                val continuation = RoutingViewModelSetBypassLambda(on, thisRef as (() -> Any?), pkg, completion)
                continuation.saved = o
                return continuation as kotlin.coroutines.Continuation<kotlin.Unit>
            }
            else -> {
                val continuation = RoutingViewModelSetBypassLambda(on, pkg as AuthViewModel, completion)
                continuation.saved = o
                return continuation as kotlin.coroutines.Continuation<kotlin.Unit>
            }
        }
    }

    /**
     * Ids 0, 1, 2 and 4 return whatever invokeSuspend returns: Unit when done, or
     * COROUTINE_SUSPENDED.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
        0, 1, 2 -> (create(p1, p2 as kotlin.coroutines.Continuation<*>) as RoutingViewModelSetBypassLambda)
            .invokeSuspend(kotlin.Unit)
        3 -> {
            (create(p1, p2 as kotlin.coroutines.Continuation<*>) as RoutingViewModelSetBypassLambda)
                .invokeSuspend(kotlin.Unit)
            // The id 3 loop only leaves invokeSuspend by suspending or throwing, so this branch
            // always reports suspended.
            COROUTINE_SUSPENDED
        }
        else -> (create(p1, p2 as kotlin.coroutines.Continuation<*>) as RoutingViewModelSetBypassLambda)
            .invokeSuspend(kotlin.Unit)
    }

    override fun invokeSuspend(o: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        val on = on
        val pkg = pkg
        when (classId) {
            0 -> {
                val model = thisRef as RoutingViewModel
                val events = model._events
                val scope = saved as CoroutineScope?
                if (label != 0 && label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                // On the first pass, an exception thrown while starting the edit becomes a failed
                // result, which emits routing_save_failed instead of propagating. On resume (label
                // 1) a failed resumed value is rethrown here, so it also emits routing_save_failed.
                val result = runCatching {
                    throwOnFailure(o)
                    if (label == 0) {
                        val pkgStr = pkg as String
                        val s = on.let { model.store }
                        val settingKey = SettingKeys.bypassApps
                        val action = HomeScreenBypassLambda(2, model, pkgStr, on)
                        saved = null
                        label = 1
                        // If the edit suspends, the body returns here, and the resume comes back
                        // with label 1.
                        if (Trace.edit(s.dataStore, AuthScreenBypassEdit(s, settingKey, action, null, 2), this) === suspended) return suspended
                    }
                }
                result.onSuccess {
                    // For example, on = true gives routing_bypass_added and false gives
                    // routing_bypass_removed.
                    val message = if (on) R.string.routing_bypass_added else R.string.routing_bypass_removed
                    events.tryEmit(UiText.Res(message, arrayOf<Any>().toList()))
                }
                val failure = result.exceptionOrNull()
                if (failure != null) {
                    events.tryEmit(UiText.Res(R.string.routing_save_failed, arrayOf<Any>().toList()))
                }
            }
            1 -> {
                val animation = saved as LazyLayoutItemAnimation
                // Label 1 means it resumed after snapTo, and label 2 means it resumed after
                // animateTo.
                if (label != 0 && label != 1 && label != 2) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                val result = runCatching {
                    throwOnFailure(o)
                    if (label == 0) {
                        // Only an appearing item is first snapped to 0, so it fades in from
                        // invisible. Otherwise the animation starts from the current visibility.
                        if (on) {
                            label = 1
                            if (suspend { animation.visibilityAnimation.snapTo(0.0f) }
                                    .startCoroutineUninterceptedOrReturn(this) === suspended) return suspended
                        }
                    }
                    // Runs on the first pass and after resuming from snapTo.
                    if (label != 2) {
                        val animationSpec = thisRef as FiniteAnimationSpec<Float>
                        val targetValue = 1.0f
                        val block = `LazyLayoutItemAnimation$animateAppearance$2$$ExternalSyntheticLambda0`(pkg as GraphicsLayer, animation, 0)
                        // Setting label to 2 before animateTo makes a resume skip this block and
                        // fall through to the cleanup.
                        label = 2
                        if (suspend { animation.visibilityAnimation.animateTo(targetValue, animationSpec, block = block) }
                                .startCoroutineUninterceptedOrReturn(this) === suspended) return suspended
                    }
                }
                // This runs on both success and failure, so the in-progress flag is always cleared
                // before getOrThrow rethrows any failure.
                animation.setAppearanceAnimationInProgress(false)
                result.getOrThrow()
            }
            2 -> {
                val animatable = saved as Animatable<Float, *>
                if (label != 0 && label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                if (label == 0) {
                    // For example, on = true animates to 1.0 and false animates to 0.0.
                    val targetValue = if (on) 1.0f else 0.0f
                    val animationSpec = thisRef as SpringSpec<Float>
                    label = 1
                    if (suspend { animatable.animateTo(targetValue, animationSpec) }
                            .startCoroutineUninterceptedOrReturn(this) === suspended) return suspended
                }
                throwOnFailure(o)
                (pkg as (() -> Unit)).invoke()
            }
            3 -> {
                val collector = saved as FlowCollector<Any?>
                // Label 1 means it resumed after emit, so it waits one second before the next
                // value. Label 0 (first run) and label 2 (after a delay) go straight into the
                // loop, so the first value is emitted with no wait.
                if (label == 1) {
                    saved = collector
                    label = 2
                    if (suspend { delay(1000L) }.startCoroutineUninterceptedOrReturn(this) === suspended) return suspended
                } else if (label != 0 && label != 2) {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                while (true) {
                    // When on is true, the supplier is called again on every pass. When it is
                    // false, the same pkg value is emitted each time.
                    val v = if (on) (thisRef as (() -> Any?)).invoke() else pkg
                    saved = collector
                    label = 1
                    if (suspend { collector.emit(v) }.startCoroutineUninterceptedOrReturn(this) === suspended) return suspended
                    saved = collector
                    label = 2
                    if (suspend { delay(1000L) }.startCoroutineUninterceptedOrReturn(this) === suspended) return suspended
                }
            }
            else -> {
                var state = saved as ProduceStateScopeImpl<Any?>?
                if (label != 0 && label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                // When off, the state is set to null at once and no network call is made.
                if (label == 0 && !on) {
                    state!!.setValue(null)
                    return kotlin.Unit
                }
                val result = runCatching {
                    // On resume, the URL is the resumed value o, and state is restored from
                    // thisRef, where it was kept while suspended.
                    val url = if (label == 1) {
                        state = (thisRef as ProduceStateScopeImpl<Any?>)
                        o
                    } else {
                        val model = pkg as AuthViewModel
                        saved = null
                        // saved was just cleared, so the state reference survives the suspension
                        // in thisRef.
                        thisRef = state
                        label = 1
                        val value = suspend { (model.repo as DefaultAuthRepository).api.turnstilePageUrl() }
                            .startCoroutineUninterceptedOrReturn(this)
                        if (value === suspended) return suspended
                        value
                    }
                    url as String?
                }
                // Any failure, whether the request threw or the value was not a String, leaves the
                // state null.
                state!!.setValue(result.getOrNull())
            }
        }
        return kotlin.Unit
    }

    private fun throwOnFailure(value: Any?) {
        if (value is Result<*>) value.getOrThrow()
    }
}
