/*
 * Holds twelve unrelated bodies behind one Function3 and runs the one that classId selects, with
 * captured supplying the single object that body works on. Some bodies emit Compose UI: tool rows,
 * debug path rows, an empty-state message and a header. Others build Modifiers for text selection
 * and press handling, and one applies a semantics selection request. The last three hand a
 * Throwable to a handler, unlock a mutex and release a semaphore. Composer-based bodies take the
 * composer from p2, and the UI-emitting ones also read changed flags from p3. Each body keeps its
 * remembered values in a fixed call order.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.`LongPressTextDragObserverKt$$ExternalSyntheticLambda0`
import androidx.compose.foundation.text.`TextFieldPressGestureFilterKt$tapPressTextFieldModifier$1$2$1`
import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifierNode
import androidx.compose.foundation.text.selection.SelectionAdjustment
import androidx.compose.foundation.text.selection.SelectionManager
import androidx.compose.foundation.text.selection.`SelectionManager_androidKt$$ExternalSyntheticLambda4`
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.material3.`MenuKt$$ExternalSyntheticLambda1`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda6`
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.core.os.stringResource
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.viewmodel.EmptyReason
import kotlin.text.EmptyState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.MutexImpl
import kotlinx.coroutines.sync.SemaphoreAndMutexImpl
import kotlinx.serialization.internal.`PluginGeneratedSerialDescriptorKt$$ExternalSyntheticLambda0`
import org.xflash.android.R

/**
 * The secondary constructor always yields classId 10. A classId paired with the wrong kind of
 * captured object fails with ClassCastException at that body's first cast.
 */
@Suppress("FunctionName")
class ToolsScreenLambda5(
    val classId: Int,
    val captured: Any?
  ) : Function3<Any?, Any?, Any?, Any?> {

  // The continuation owner is not retained; only the mutex is needed on cancellation.
  constructor(mutex: MutexImpl, owner: MutexImpl.CancellableContinuationWithOwner) : this(10, mutex)

  /**
   * Casts p1–p3 as the chosen body needs and ignores the rest. UI and side-effect bodies return
   * Unit, the Modifier builders return a Modifier, and the semantics body returns a Boolean.
   */
  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    p1: Any?,
    p2: Any?,
    p3: Any?
  ): Any? {
    // Composer.Empty is the sentinel that rememberedValue returns when a slot holds nothing yet,
    // so comparing with it detects the first composition.
    val empty = Composer.Empty
    // Selects which of the merged bodies runs.
    return when (classId) {
      0 -> {
        val onNavigate = captured as (String) -> Unit
        val composer = p2 as GapComposer
        val changed = p3 as Int
        // shouldExecute is told bit 0 of changed and whether changed and 0x11 differs from 16. For
        // example, changed = 16 takes the skipToGroupEnd path and keeps the earlier rows.
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
          val mobileIcon = XIcons.mobile
          val appTitle = stringResource(R.string.tools_app_settings, composer)
          val appSubtitle = stringResource(R.string.tools_app_settings_sub, composer)
          // Each click handler is remembered in its own slot and rebuilt only when onNavigate
          // changes identity, so recompositions reuse the same ToolsRouteAction. The three rows
          // must keep this order, because slots are matched by position.
          val appChanged = composer.changed(onNavigate)
          var appClick = composer.rememberedValue()
          if (appChanged || appClick == empty) {
            // Id 7 routes to "cfg-app"; ids 8 and 9 below route to "routing" and "cfg-vpn".
            appClick = ToolsRouteAction(onNavigate, 7)
            composer.updateRememberedValue(appClick)
          }
          // Only this first row passes true as the fourth argument, with trailing flags 3072 and
          // 496. The later rows pass 0 and 504, and 496 and 504 differ only in bit 3 (value 8).
          ToolLinkRow(appTitle, appSubtitle, mobileIcon, true, false, false, false, null, null, appClick as () -> Unit, composer, 3072, 496)
          val rulesIcon = XIcons.rules
          val routingTitle = stringResource(R.string.tools_routing, composer)
          val routingSubtitle = stringResource(R.string.tools_routing_sub, composer)
          val routingChanged = composer.changed(onNavigate)
          var routingClick = composer.rememberedValue()
          if (routingChanged || routingClick == empty) {
            routingClick = ToolsRouteAction(onNavigate, 8)
            composer.updateRememberedValue(routingClick)
          }
          ToolLinkRow(routingTitle, routingSubtitle, rulesIcon, false, false, false, false, null, null, routingClick as () -> Unit, composer, 0, 504)
          val shieldIcon = XIcons.shield
          val vpnTitle = stringResource(R.string.tools_vpn, composer)
          val vpnSubtitle = stringResource(R.string.tools_vpn_sub, composer)
          val vpnChanged = composer.changed(onNavigate)
          var vpnClick = composer.rememberedValue()
          if (vpnChanged || vpnClick == empty) {
            vpnClick = ToolsRouteAction(onNavigate, 9)
            composer.updateRememberedValue(vpnClick)
          }
          ToolLinkRow(vpnTitle, vpnSubtitle, shieldIcon, false, false, false, false, null, null, vpnClick as () -> Unit, composer, 0, 504)
        } else {
          composer.skipToGroupEnd()
        }
        Unit
      }
      1 -> {
        val observer = captured as `LongPressTextDragObserverKt$$ExternalSyntheticLambda0`
        val change = p2 as PointerInputChange
        // Starts the drag at the pointer change's position with SelectionAdjustment.None, so no
        // word or paragraph snapping is applied; p1 and p3 are ignored.
        observer.`f$0`.onStart(change.position, SelectionAdjustment.None)
        Unit
      }
      2 -> {
        val menuLambda = captured as `MenuKt$$ExternalSyntheticLambda1`
        val composer = p2 as GapComposer
        // This group must stay balanced; the end(false) call below closes it before the Modifier
        // is returned.
        composer.startReplaceGroup(-102778667)
        var rememberedScope = composer.rememberedValue()
        if (rememberedScope == empty) {
          // The coroutine scope and the press state below have no keys, so they are created on the
          // first composition and then reused.
          rememberedScope = Updater.createCompositionCoroutineScope(composer)
          composer.updateRememberedValue(rememberedScope)
        }
        val scope = rememberedScope as CoroutineScope
        var rememberedState = composer.rememberedValue()
        if (rememberedState == empty) {
          rememberedState = Updater.mutableStateOf(null)
          composer.updateRememberedValue(rememberedState)
        }
        val pressState = rememberedState as MutableState<Any?>
        // rememberUpdatedState lets the remembered handler read the latest menuLambda without
        // being rebuilt whenever the lambda changes.
        val updatedLambda = Updater.rememberUpdatedState(menuLambda, composer)
        // changed(null) compares against a constant, so the effect is built on the first
        // composition and then reused; it is registered as a DisposableEffect keyed on null.
        val keyChanged = composer.changed(null)
        var effect = composer.rememberedValue()
        if (keyChanged || effect == empty) {
          effect = AuthScreenLambda12(pressState, 4)
          composer.updateRememberedValue(effect)
        }
        Updater.DisposableEffect(null, effect as DisposableEffectScope.() -> DisposableEffectResult, composer)
        // The pointer handler is rebuilt when the scope instance or the updated-state holder
        // changes; the null key adds nothing after the first composition.
        val invalid = composer.changedInstance(scope) or composer.changed(null) or composer.changed(updatedLambda)
        var rememberedHandler = composer.rememberedValue()
        if (invalid || rememberedHandler == empty) {
          rememberedHandler = `TextFieldPressGestureFilterKt$tapPressTextFieldModifier$1$2$1`(scope, pressState, updatedLambda)
          composer.updateRememberedValue(rememberedHandler)
        }
        val handler = rememberedHandler as PointerInputEventHandler
        val result = Modifier.pointerInput(null, handler)
        composer.end(false)
        result
      }
      3 -> {
        // Applies a selection request from start to end. When p3 is false, the offsets index the
        // transformed text and are mapped back to the untransformed text through offsetMapping.
        val node = captured as CoreTextFieldSemanticsModifierNode
        var start = p1 as Int
        var end = p2 as Int
        val relativeToOriginal = p3 as Boolean
        if (!relativeToOriginal) {
          start = node.offsetMapping.transformedToOriginal(start)
        }
        if (!relativeToOriginal) {
          end = node.offsetMapping.transformedToOriginal(end)
        }
        var handled = true
        // Returns true only when the field is enabled, the range differs from the current
        // selection, and both ends lie within 0..text length. On a 5-character text, (4, 1) passes
        // because min and max are used. In contrast, (2, 7) hides the toolbar, clears the handles
        // and returns false.
        if (node.enabled) {
          val selection = node.value.selection
          if (start != selection.start || end != selection.end) {
            val min = minOf(start, end)
            val noHandle = HandleState.None
            if (min >= 0 && maxOf(start, end) <= node.value.annotatedString.text.length) {
              // A non-collapsed range given in transformed offsets enters selection mode. A
              // collapsed range, or one already relative to the untransformed text, hides the
              // floating toolbar and clears the handle state instead.
              if (!relativeToOriginal && start != end) {
                node.manager.enterSelectionMode(true)
              } else {
                val manager = node.manager
                manager.updateFloatingToolbar(false)
                manager.setHandleState(noHandle)
              }
              // The new value keeps the text, takes TextRange(start, end) as its selection and
              // passes null as the composition.
              node.state.onValueChange.invoke(TextFieldValue(node.value.annotatedString, TextRange(start, end), null))
            } else {
              val manager = node.manager
              manager.updateFloatingToolbar(false)
              manager.setHandleState(noHandle)
              handled = false
            }
          } else {
            handled = false
          }
        } else {
          handled = false
        }
        handled
      }
      4 -> {
        // Builds a Modifier for a SelectionManager from a size state and two remembered functions
        // over it, then hands modifier and both functions to AbsoluteAlignment.composed.
        val manager = captured as SelectionManager
        val modifier = p1 as Modifier
        val composer = p2 as GapComposer
        composer.startReplaceGroup(-1914520728)
        val density: Density = composer.consume(LocalDensity)
        var rememberedSize = composer.rememberedValue()
        if (rememberedSize == empty) {
          // The size state starts at IntSize(0, 0) and is created once; both functions below share
          // this one instance.
          rememberedSize = Updater.mutableStateOf(IntSize(0, 0))
          composer.updateRememberedValue(rememberedSize)
        }
        val magnifierSize = rememberedSize as MutableState<IntSize>
        // The function built from manager and the size is rebuilt when manager changes identity;
        // the size callback below is rebuilt when the density changes.
        val managerChanged = composer.changedInstance(manager)
        var rememberedCenter = composer.rememberedValue()
        if (managerChanged || rememberedCenter == empty) {
          rememberedCenter = `Recomposer$$ExternalSyntheticLambda6`(14, manager, magnifierSize)
          composer.updateRememberedValue(rememberedCenter)
        }
        val magnifierCenter = rememberedCenter as Function0<*>
        val densityChanged = composer.changed(density)
        var rememberedSizeUpdate = composer.rememberedValue()
        if (densityChanged || rememberedSizeUpdate == empty) {
          rememberedSizeUpdate = `SelectionManager_androidKt$$ExternalSyntheticLambda4`(density, magnifierSize, 0)
          composer.updateRememberedValue(rememberedSizeUpdate)
        }
        val onSizeChanged = rememberedSizeUpdate as Function1<*, *>
        val result = AbsoluteAlignment.composed(modifier, LogsScreenLambda4(2, magnifierCenter, onSizeChanged))
        composer.end(false)
        result
      }
      5 -> {
        // Takes the same steps as body 4 with a TextFieldSelectionManager. Only the group key, the
        // leading 15 and the trailing 2 in the lambda constructors differ.
        val manager = captured as TextFieldSelectionManager
        val modifier = p1 as Modifier
        val composer = p2 as GapComposer
        composer.startReplaceGroup(1980580247)
        val density: Density = composer.consume(LocalDensity)
        var rememberedSize = composer.rememberedValue()
        if (rememberedSize == empty) {
          rememberedSize = Updater.mutableStateOf(IntSize(0, 0))
          composer.updateRememberedValue(rememberedSize)
        }
        val magnifierSize = rememberedSize as MutableState<IntSize>
        val managerChanged = composer.changedInstance(manager)
        var rememberedCenter = composer.rememberedValue()
        if (managerChanged || rememberedCenter == empty) {
          rememberedCenter = `Recomposer$$ExternalSyntheticLambda6`(15, manager, magnifierSize)
          composer.updateRememberedValue(rememberedCenter)
        }
        val magnifierCenter = rememberedCenter as Function0<*>
        val densityChanged = composer.changed(density)
        var rememberedSizeUpdate = composer.rememberedValue()
        if (densityChanged || rememberedSizeUpdate == empty) {
          rememberedSizeUpdate = `SelectionManager_androidKt$$ExternalSyntheticLambda4`(density, magnifierSize, 2)
          composer.updateRememberedValue(rememberedSizeUpdate)
        }
        val onSizeChanged = rememberedSizeUpdate as Function1<*, *>
        val result = AbsoluteAlignment.composed(modifier, LogsScreenLambda4(2, magnifierCenter, onSizeChanged))
        composer.end(false)
        result
      }
      6 -> {
        // Emits one DebugPathRow per pair, using its first and second values. The third argument
        // is true only for index 0, and an empty list emits no rows.
        val paths = captured as List<Pair<String, String>>
        val composer = p2 as GapComposer
        val changed = p3 as Int
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
          paths.forEachIndexed { index, path ->
            DebugPathRow(path.first, path.second, index == 0, composer, 0)
          }
        } else {
          composer.skipToGroupEnd()
        }
        Unit
      }
      7 -> {
        // Chooses the empty-state message from reason, wrapping each case's string lookup in its
        // own keyed group.
        val reason = captured as EmptyReason
        val composer = p2 as GapComposer
        val changed = p3 as Int
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
          val globe = XIcons.globe
          val groupKey: Int
          val messageRes: Int
          if (reason == EmptyReason.NoConfig) {
            groupKey = 1780006103
            messageRes = R.string.nodes_empty_fetching
          } else {
            // SubscriptionUnavailable and any other unlisted reason open and close an empty group
            // before throwing, so the groups stay balanced at the throw. SubscriptionUnavailable
            // raises IllegalStateException; the others raise NoWhenBranchMatchedException.
            if (reason != EmptyReason.ParseFailed) {
              if (reason is EmptyReason.SubscriptionUnavailable) {
                composer.startReplaceGroup(1780013920)
                composer.end(false)
                error("handled above")
              }
              composer.startReplaceGroup(1780003763)
              composer.end(false)
              throw NoWhenBranchMatchedException()
            }
            groupKey = 1780009843
            messageRes = R.string.nodes_empty_none
          }
          composer.startReplaceGroup(groupKey)
          val message = stringResource(messageRes, composer)
          composer.end(false)
          EmptyState(globe, message, null, null, null, composer, 0, 28)
        } else {
          composer.skipToGroupEnd()
        }
        Unit
      }
      8 -> {
        val onBack = captured as () -> Unit
        val composer = p2 as GapComposer
        val changed = p3 as Int
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
          CfgHeader(stringResource(R.string.routing_title, composer), onBack, null, composer, 0)
        } else {
          composer.skipToGroupEnd()
        }
        Unit
      }
      9 -> {
        val handler = captured as `PluginGeneratedSerialDescriptorKt$$ExternalSyntheticLambda0`
        // Forwards p1 to the captured handler; p1 must be a Throwable or the cast fails.
        handler.invoke(p1 as Throwable)
        Unit
      }
      10 -> {
        val mutex = captured as MutexImpl
        // Clears the mutex's owner slot through its atomic field updater, then unlocks with a null
        // owner; p1–p3 are ignored.
        MutexImpl.`owner$volatile$FU`.set(mutex, null)
        mutex.unlock(null)
        Unit
      }
      else -> {
        // Every classId not matched above, such as 11 or a negative id, releases one permit of the
        // captured semaphore.
        val semaphore = captured as SemaphoreAndMutexImpl
        semaphore.release()
        Unit
      }
    }
  }
}
