/*
 * Each call through invoke builds a fresh instance with create, copying target and flag; for body
 * 2 it takes flag from the argument instead. It then runs invokeSuspend on that instance, so label
 * starts at 0. A body that suspends sets label to 1 and passes itself as the completion of its
 * inner call, which later resumes invokeSuspend to finish. target holds the object the body works
 * on, flag holds its single option, and classId fixes which body runs.
 */
package io.nautilus.android.ui.main

import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.internal.toClipEntry
import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.ui.platform.AndroidClipboardImpl
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.core.os.getSelectedText
import io.nautilus.android.client.panel.realtime.RealtimeDriver
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync
import io.nautilus.android.service.NautilusVpnService
import io.nautilus.android.service.NautilusVpnServiceStopTunnelBlock
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Four coroutine bodies chosen by classId. 0 scrolls to the bottom, 1 copies the selection
 * (and may collapse it), 2 refreshes the subscription, and 3 stops the tunnel.
 */
@Suppress("FunctionName")
class ToolsScreenSuspendLambda : SuspendLambda, Function2<Any?, Continuation<Any?>, Any?> {
  /**
   * Progress marker: 0 before the body starts and 1 once it has entered its one inner call; any
   * other value makes a resume throw.
   */
  var label: Int = 0

  val classId: Int

  /**
   * Holds a ScrollState, a TextFieldSelectionManager, a RealtimeDriver or the VPN service,
   * depending on the body.
   */
  val target: Any?

  var flag: Boolean = false

  /**
   * For body 0, flag records whether an update is available; when it is false the body returns
   * without scrolling.
   */
  constructor(
      updateAvailable: Boolean,
      scrollState: ScrollState,
      completion: Continuation<Any?>?
  ) : super(2, completion) {
    classId = 0
    flag = updateAvailable
    target = scrollState
  }

  constructor(
      target: Any?,
      flag: Boolean,
      completion: Continuation<Any?>?,
      classId: Int
  ) : super(2, completion) {
    this.classId = classId
    this.target = target
    this.flag = flag
  }

  /**
   * Body 2's flag stays false here; create sets it from the argument afterwards.
   */
  constructor(
      driver: RealtimeDriver,
      completion: Continuation<Any?>?
  ) : super(2, completion) {
    classId = 2
    target = driver
  }

  /**
   * value is the CoroutineScope for bodies 0, 1 and 3 and the Boolean force flag for body 2; any
   * other type fails the cast.
   */
  override fun invoke(value: Any?, completion: Continuation<Any?>): Any? {
    return when (classId) {
      0 -> (create(value as CoroutineScope, completion) as ToolsScreenSuspendLambda).invokeSuspend(Result.success(Unit))
      1 -> (create(value as CoroutineScope, completion) as ToolsScreenSuspendLambda).invokeSuspend(Result.success(Unit))
      2 -> {
        val force = value as Boolean
        (create(force, completion) as ToolsScreenSuspendLambda).invokeSuspend(Result.success(Unit))
      }
      else -> (create(value as CoroutineScope, completion) as ToolsScreenSuspendLambda).invokeSuspend(Result.success(Unit))
    }
  }

  // Each body has a single suspension point: label 0 starts it, label 1 resumes after it.
  override fun invokeSuspend(result: Result<Any?>): Any? {
    // Returning COROUTINE_SUSPENDED tells the caller the body is still running; the inner call
    // resumes this object later with label 1.
    val suspended = COROUTINE_SUSPENDED
    when (classId) {
      0 -> {
        val label = this.label
        if (label != 0) {
          if (label == 1) {
            // On resume, getOrThrow rethrows a failure from the inner call to the caller; on
            // success the body ends with Unit.
            result.getOrThrow()
          } else {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
          }
        } else {
          result.getOrThrow()
          if (flag) {
            val scrollState = target as ScrollState
            // Scrolls by the distance left to the end. For example, maxValue 1200 with value 300
            // scrolls 900 pixels using a default spring.
            val maxValue = scrollState.maxValue
            this.label = 1
            val spec = SpringSpec<Float>()
            val outcome = suspend { scrollState.animateScrollBy((maxValue - scrollState.value).toFloat(), spec) }
                .startCoroutineUninterceptedOrReturn(this)
            if (outcome == suspended) {
              return suspended
            }
          }
        }
        return Unit
      }
      1 -> {
        val manager = target as TextFieldSelectionManager
        val label = this.label
        if (label != 0) {
          if (label == 1) {
            result.getOrThrow()
          } else {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
          }
        } else {
          result.getOrThrow()
          val cancelSelection = flag
          var text: AnnotatedString? = null
          // Nothing is copied or collapsed when the selection is collapsed or the field uses
          // PasswordVisualTransformation.
          if (!manager.value.selection.collapsed && manager.visualTransformation !is PasswordVisualTransformation) {
            text = getSelectedText(manager.value)
            if (cancelSelection) {
              val max = manager.value.selection.max
              // Cancelling the selection moves the caret to the selection end. With selection 2..6,
              // the caret lands at 6.
              val newValue = TextFieldSelectionManager.createTextFieldValue(manager.value.annotatedString, TextRange(max, max))
              manager.onValueChange.invoke(newValue)
              manager.setHandleState(HandleState.None)
            }
          }
          // Without a clipboard, the body ends after any collapse and never suspends.
          if (text != null) {
            val clipboard = manager.clipboard
            if (clipboard != null) {
              val entry = toClipEntry(text)
              this.label = 1
              val outcome = suspend { (clipboard as AndroidClipboardImpl).setClipEntry(entry) }
                  .startCoroutineUninterceptedOrReturn(this)
              if (outcome == suspended) {
                return suspended
              }
            }
          }
        }
        return Unit
      }
      2 -> {
        val force = flag
        val label = this.label
        if (label != 0) {
          if (label == 1) {
            result.getOrThrow()
          } else {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
          }
        } else {
          result.getOrThrow()
          val sync = (target as RealtimeDriver).sync
          flag = force
          this.label = 1
          // refresh receives force, and body 2 suspends until the refresh finishes.
          val outcome = suspend { (sync as DefaultSubscriptionSync).refresh(force) }
              .startCoroutineUninterceptedOrReturn(this)
          if (outcome == suspended) {
            return suspended
          }
        }
        return Unit
      }
      else -> {
        val label = this.label
        if (label != 0) {
          if (label == 1) {
            result.getOrThrow()
          } else {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
          }
        } else {
          result.getOrThrow()
          // withContext(NonCancellable) lets the stop block run to completion even when the
          // calling coroutine is cancelled.
          val stopBlock = NautilusVpnServiceStopTunnelBlock(target as NautilusVpnService, flag, null)
          this.label = 1
          @Suppress("UNCHECKED_CAST")
          val outcome = suspend { withContext(NonCancellable, stopBlock as suspend CoroutineScope.() -> Any?) }
              .startCoroutineUninterceptedOrReturn(this)
          if (outcome == suspended) {
            return suspended
          }
        }
        return Unit
      }
    }
  }

  /**
   * Copies the body's state into a new instance bound to completion; value is read only for body
   * 2, where it becomes flag.
   */
  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    @Suppress("UNCHECKED_CAST")
    val continuation = completion as Continuation<Any?>
    return when (classId) {
      0 -> ToolsScreenSuspendLambda(flag, target as ScrollState, continuation)
      1 -> ToolsScreenSuspendLambda(target as TextFieldSelectionManager, flag, continuation, 1)
      2 -> {
        val lambda = ToolsScreenSuspendLambda(target as RealtimeDriver, continuation)
        lambda.flag = value as Boolean
        lambda
      }
      else -> ToolsScreenSuspendLambda(target as NautilusVpnService, flag, continuation, 3)
    }
  }
}
