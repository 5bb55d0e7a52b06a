/*
 * Runs one of three bodies chosen by classId, using captured and the boolean flag. Body 0 emits
 * tool rows for logs, connections, resources and, when flag is set, debug, each routing through
 * onSelect. Body 1 builds a scrollable Modifier from a text field's scroller position. The
 * remaining body builds a drawWithCache Modifier from the selection handle color and a callback.
 * Each body keeps its remembered values in a fixed order, because the composer matches slots by
 * position.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.gestures.DefaultScrollableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.text.`TextFieldScrollKt$textFieldScrollable$2$wrappedScrollableState$1$1`
import androidx.compose.foundation.text.TextFieldScrollerPosition
import androidx.compose.foundation.text.selection.`AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda9`
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda0`
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.os.stringResource
import io.nautilus.android.ui.components.XIcons
import org.xflash.android.R

/**
 * flag means something different in each body: it shows the debug row, allows scrolling, or is a
 * value passed into the draw lambda.
 */
@Suppress("FunctionName")
class ToolsScreenLambda6(
    val classId: Int,
    val captured: Any?,
    val flag: Boolean
  ) : Function3<Any?, Any?, Any?, Any?> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    p1: Any?,
    p2: Any?,
    p3: Any?
  ): Any? {
    val empty = Composer.Empty
    // Selects which of the merged bodies runs.
    return when (classId) {
      0 -> {
        val onSelect = captured as (String) -> Unit
        val composer = p2 as GapComposer
        val changed = p3 as Int
        if (composer.shouldExecute(1 and changed, (changed and 0x11) != 16)) {
          val logsIcon = XIcons.logs
          val logsTitle = stringResource(R.string.tools_logs, composer)
          val logsSubtitle = stringResource(R.string.tools_logs_sub, composer)
          val logsChanged = composer.changed(onSelect)
          var logsClick = composer.rememberedValue()
          if (logsChanged || logsClick == empty) {
            // The ToolsRouteAction ids here are 0 ("logs"), 10 ("conns", through the fallback), 5
            // ("providers") and 6 ("debug").
            logsClick = ToolsRouteAction(onSelect, 0)
            composer.updateRememberedValue(logsClick)
          }
          ToolLinkRow(logsTitle, logsSubtitle, logsIcon, true, false, false, false, null, null, logsClick as () -> Unit, composer, 3072, 496)
          val wifiIcon = XIcons.wifi
          val connsTitle = stringResource(R.string.tools_conns, composer)
          val connsSubtitle = stringResource(R.string.tools_conns_sub, composer)
          val connsChanged = composer.changed(onSelect)
          var connsClick = composer.rememberedValue()
          if (connsChanged || connsClick == empty) {
            connsClick = ToolsRouteAction(onSelect, 10)
            composer.updateRememberedValue(connsClick)
          }
          ToolLinkRow(connsTitle, connsSubtitle, wifiIcon, false, false, false, false, null, null, connsClick as () -> Unit, composer, 0, 504)
          val layersIcon = XIcons.layers
          val resourcesTitle = stringResource(R.string.tools_resources, composer)
          val resourcesSubtitle = stringResource(R.string.tools_resources_sub, composer)
          val resourcesChanged = composer.changed(onSelect)
          var resourcesClick = composer.rememberedValue()
          if (resourcesChanged || resourcesClick == empty) {
            resourcesClick = ToolsRouteAction(onSelect, 5)
            composer.updateRememberedValue(resourcesClick)
          }
          ToolLinkRow(resourcesTitle, resourcesSubtitle, layersIcon, false, false, false, false, null, null, resourcesClick as () -> Unit, composer, 0, 504)
          // Both branches open a group under different keys, and the single end(false) below
          // closes whichever one was opened. This keeps the debug row's remembered click apart
          // from the layout without it.
          if (flag) {
            composer.startReplaceGroup(-809298783)
            val terminalIcon = XIcons.terminal
            val debugTitle = stringResource(R.string.tools_debug, composer)
            val debugSubtitle = stringResource(R.string.tools_debug_sub, composer)
            val debugChanged = composer.changed(onSelect)
            var debugClick = composer.rememberedValue()
            if (debugChanged || debugClick == empty) {
              debugClick = ToolsRouteAction(onSelect, 6)
              composer.updateRememberedValue(debugClick)
            }
            ToolLinkRow(debugTitle, debugSubtitle, terminalIcon, false, false, false, false, null, null, debugClick as () -> Unit, composer, 0, 504)
          } else {
            composer.startReplaceGroup(-817181525)
          }
          composer.end(false)
        } else {
          composer.skipToGroupEnd()
        }
        Unit
      }
      1 -> {
        val position = captured as TextFieldScrollerPosition
        val composer = p2 as GapComposer
        composer.startReplaceGroup(-2137546592)
        val isRtl = composer.consume(LocalLayoutDirection) == LayoutDirection.Rtl
        // Worked cases: vertical gives true; horizontal in LTR gives true; horizontal in RTL gives
        // false.
        val reverseDirection = position.orientation == Orientation.Vertical || !isRtl
        val positionChanged = composer.changed(position)
        var rememberedDelta = composer.rememberedValue()
        if (positionChanged || rememberedDelta == empty) {
          // The delta function is rebuilt when position changes, and rememberUpdatedState hands
          // the latest one on without rebuilding the scrollable state.
          rememberedDelta = `Recomposer$$ExternalSyntheticLambda0`(13, position)
          composer.updateRememberedValue(rememberedDelta)
        }
        val updatedDelta = Updater.rememberUpdatedState(rememberedDelta as Function1<*, *>, composer)
        var rememberedState = composer.rememberedValue()
        // The DefaultScrollableState has no key, so it is created once, built around updatedDelta.
        if (rememberedState == empty) {
          val onDelta = AuthScreenLambda12(updatedDelta, 1)
          val defaultState = DefaultScrollableState(onDelta)
          composer.updateRememberedValue(defaultState)
          rememberedState = defaultState
        }
        val scrollableState = rememberedState as ScrollableState
        val stateChanged = composer.changed(scrollableState) or composer.changed(position)
        var rememberedWrapped = composer.rememberedValue()
        // The wrapper that pairs the scrollable state with position is rebuilt when either one
        // changes.
        if (stateChanged || rememberedWrapped == empty) {
          rememberedWrapped = `TextFieldScrollKt$textFieldScrollable$2$wrappedScrollableState$1$1`(scrollableState, position)
          composer.updateRememberedValue(rememberedWrapped)
        }
        val result = Modifier.scrollable(
            rememberedWrapped as `TextFieldScrollKt$textFieldScrollable$2$wrappedScrollableState$1$1`,
            position.orientation,
            flag && position.maximum != 0f,
            reverseDirection
        )
        composer.end(false)
        result
      }
      else -> {
        val handleCallback = captured as Function0<*>
        val modifier = p1 as Modifier
        val composer = p2 as GapComposer
        composer.startReplaceGroup(-196777734)
        // handleColor.value holds the color's packed bits; toLong turns them into a Long for the
        // changed check and the draw lambda.
        val handleColor = composer.consume(LocalTextSelectionColors).handleColor.value.toLong()
        // The draw lambda is rebuilt when the color, the callback or flag changes; otherwise
        // drawWithCache receives the same instance.
        val invalid = composer.changed(handleColor) or composer.changed(handleCallback) or composer.changed(flag)
        var rememberedDraw = composer.rememberedValue()
        if (invalid || rememberedDraw == empty) {
          rememberedDraw = `AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda9`(handleColor, handleCallback, flag)
          composer.updateRememberedValue(rememberedDraw)
        }
        val result = modifier.drawWithCache(rememberedDraw as CacheDrawScope.() -> DrawResult)
        composer.end(false)
        result
      }
    }
  }
}
