/*
 * Runs one of several no-argument actions chosen by classId, with all inputs held as untyped slots
 * arg0 to arg3 and cast when invoked. The auth branches take their input values from MutableState
 * snapshots, raise a loading flag in the view model state, and launch a coroutine in
 * viewModelScope. Because the loading flag is checked before it is set, a repeated tap is ignored
 * while a request runs. Other branches restart a float animation, update dialog parameters, adjust
 * shell state on an auth transition, or apply a node sort mode.
 */
package io.nautilus.android.ui.main

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWrapper
import androidx.lifecycle.viewModelScope
import io.nautilus.android.client.panel.PanelEndpoints
import io.nautilus.android.client.panel.api.AndroidCommConfig
import io.nautilus.android.client.panel.auth.AuthState
import io.nautilus.android.ui.components.XIconsLambda4
import io.nautilus.android.viewmodel.AuthViewModel
import io.nautilus.android.viewmodel.AuthViewModelLogin
import io.nautilus.android.viewmodel.AuthViewModelResetPassword
import io.nautilus.android.viewmodel.EmailExistence
import io.nautilus.android.viewmodel.NodesViewModel
import io.nautilus.android.viewmodel.SortMode
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthActions(
    private val arg0: Any?,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val classId: Int
) : () -> Unit {
    /**
     * This constructor permutes the states into slots: s1 lands in arg3, s2 in arg1 and s3 in
     * arg2, so branches reading arg3 as the user field get s1.
     */
    constructor(
        arg0: Any?,
        s1: MutableState<*>,
        s2: MutableState<*>,
        s3: MutableState<*>,
        classId: Int
    ) : this(arg0, s2 as Any?, s3 as Any?, s1 as Any?, classId)

    /**
     * This constructor swaps the last two states: s2 goes to arg3 and s3 to arg2.
     */
    constructor(
        arg0: Any?,
        arg1: Any?,
        s2: MutableState<*>,
        s3: MutableState<*>,
        classId: Int
    ) : this(arg0, arg1, s3 as Any?, s2 as Any?, classId)

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke() {
        when (classId) {
            0 -> {
                val model = arg0 as AuthViewModel
                val config = arg1 as AndroidCommConfig
                val captchaC = arg2 as CaptchaController
                val ms = arg3 as MutableState<String>
                // An invalid email sends nothing, and no loading flag changes.
                if(isValidEmail(ms.value))
                    model.sendEmailCode(ms.value, config.isCaptchaEnable,
                        captchaC.run, EmailExistence.MustExist)
            }
            1    -> {
                val f1 = arg0 as Float
                val t1 = arg1 as InfiniteTransition.TransitionAnimationState<Float, AnimationVector1D>
                val f2 = arg2 as Float
                val spring = arg3 as InfiniteRepeatableSpec<Float>
                // Float.equals compares the way boxed floats do, so a NaN value still matches
                // itself; the animation is rebuilt only when the start or target value actually
                // differs.
                if (!f1.equals(t1.initialValue) || !f2.equals(t1.targetValue) ) {
                    t1.initialValue = f1; t1.targetValue = f2
                    t1.animation = TargetBasedAnimation(spring, Float.Companion.VectorConverter,
                                                        f1, f2, null)
                    // Flags the parent transition for a refresh and makes the animation start on
                    // the next frame, so the new target takes effect.
                    t1.`this$0`.`refreshChildNeeded$delegate`.value = true
                    t1.isFinished = false; t1.startOnTheNextFrame = true
                }
            }
            2    -> {
                val wrapper = arg0 as DialogWrapper
                wrapper.updateParameters(
                    arg1 as () -> Unit,
                    arg2 as DialogProperties,
                    arg3 as LayoutDirection)
            }
            3    -> {
                val model = arg0 as AuthViewModel
                // With the first secondary constructor, arg3 holds the user state, arg1 the code
                // state and arg2 the new password state.
                val user = arg3 as MutableState<String>
                val code = arg1 as MutableState<String>
                val np1  = arg2 as MutableState<String>
                // The values are read here, so the coroutine gets what the fields held at the tap,
                // not any later edits.
                val userValue = user.value
                val codeValue = code.value
                val np1Value = np1.value
                val onDone = XIconsLambda4(14)
                val authLoginState = model._state

                // Ignore the request while a reset is already running
                if (!authLoginState.value.resetLoading) {
                    // The generation is captured before the flag update and launch, so the
                    // coroutine gets the value current when the request began.
                    val generation = model.authFlowGeneration
                    authLoginState.update { it.copy(resetLoading = true) }
                    model.viewModelScope.launch(block = AuthViewModelResetPassword(model, userValue, codeValue,
                        np1Value, generation, onDone, null))
                }
            }
            4    -> {
                val model = arg0 as AuthViewModel
                val function = arg1 as () -> Unit
                val user = arg3 as MutableState<String>
                val pwd = arg2 as MutableState<String>
                val userValue = user.value
                val pwdValue = pwd.value
                val authLoginState = model._state
                // Login starts only when none of the three sign-in loading flags is set.
                if (!authLoginState.value.loading && !authLoginState.value.googleLoading &&
                    !authLoginState.value.appleLoading) {
                    // The flag is cleared before resolving again, so a single fault causes at most
                    // one re-resolve.
                    if (model.lastLoginFaultWarrantsReresolve) {
                        model.lastLoginFaultWarrantsReresolve = false
                        // Forget the resolved endpoint so that it is resolved again
                        PanelEndpoints.resolved = null
                    }
                    val generation = model.authFlowGeneration
                    authLoginState.update { it.copy(loading = true) }
                    model.viewModelScope.launch(block = AuthViewModelLogin(model, userValue, pwdValue, generation,
                        function, null))
                }
            }
            5    -> {
                val transitionKind = arg0 as AuthTransitionKind
                val currentReachability = arg1 as MutableState<AuthState>
                val shellToken = arg2 as MutableState<Any?>
                val logoutHydrationPending = arg3 as MutableState<Boolean>

                // A logout marks hydration as pending and clears the shell token only if the state
                // is already Unauthenticated; every other transition kind clears the token
                // unconditionally.
                if (transitionKind == AuthTransitionKind.LOGOUT) {
                    logoutHydrationPending.value = true
                    if (currentReachability.value == AuthState.Unauthenticated) {
                        shellToken.value = null
                    }
                } else {
                    shellToken.value = null
                }
            }
            else -> {
                val o = arg0 as NodesSortOption
                val model = arg1 as NodesViewModel
                val modeState = arg3 as MutableState<SortMode>
                val ms = arg2 as MutableState<Boolean>

                // The sort is written to the model before publish, so the published data uses the
                // new mode; ms is set to false afterwards.
                o.mode.let {
                    modeState.value = it
                    model.sort      = it
                    model.publish()
                    ms.value = false
                }
            }
        }
    }
}
