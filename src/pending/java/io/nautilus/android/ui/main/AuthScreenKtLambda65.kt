/*
 * Draws a popup 176 wide with a height capped at 300, using a shadow, a bg3 background, a line1
 * border and a rounded clip. Inside is a vertically scrollable Column with one clickable row per
 * name. The row equal to selected gets a tinted background, semibold accent text and a check icon.
 * Each row's click handler is a cached lambda built from onSelect, that row's name and
 * selectedState. When the shared scroll state reports a positive maximum, a Canvas drawn by
 * AuthScreenKtLambda71 from scrollState, from and to is laid over the Box's end edge as a
 * scrollbar.
 */
package io.nautilus.android.ui.main

import androidx.collection.`ObjectListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.`GapComposer$$ExternalSyntheticLambda0`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.core.os.BundleKt

import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.ui.theme.NautilusFonts

/** Scrollable popup listing the names as "@name" rows, with a scrollbar drawn when the list overflows. */
class AuthScreenKtLambda65(
  @JvmField val shape: RoundedCornerShape,
  @JvmField val colors: NautilusColors,
  @JvmField val from: Long,
  @JvmField val to: Long,
  @JvmField val names: List<String>,
  @JvmField val selected: String?,
  @JvmField val onSelect: (String) -> Unit,
  @JvmField val selectedState: MutableState<Int>,
) : (GapComposer, Int) -> Unit {
  override fun invoke(composer: GapComposer, changed: Int) {
    val accent = colors.accent
    // Runs the body unless the low change bits allow a skip; otherwise the else branch jumps to
    // the group end.
    if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
      // The remembered scroll state is shared by the Column's scroll modifier, the overflow check
      // and the scrollbar drawing.
      val scrollState = ImageKt.rememberScrollState(composer)
      val companion = Modifier.Companion.`$$INSTANCE`
      // The shadow of elevation 16 comes before the clip in the chain, so it is drawn outside the
      // clipped shape, while background and border are applied inside it.
      val clipped = ClipKt.clip(ClipKt.`shadow_s4CzXII$default`(companion, 16.0f, shape), shape)
      val bg3 = colors.bg3
      val rectangle = ColorKt.RectangleShape
      // Fixes the width at 176 and caps the height at 300; mask 1 leaves the minimum height
      // defaulted, so short lists shrink to fit and longer ones scroll.
      val boxModifier = SizeKt.`heightIn_VpY3zN4$default`(
        SizeKt.width_3ABfNKs(
          ImageKt.border_xT4_qwU(ImageKt.background_bw27NRU(clipped, bg3, rectangle), 1.0f, colors.line1, shape),
          176.0f,
        ),
        0.0f,
        300.0f,
        1,
      )
      val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
      val boxKeyHash = composer.compositeKeyHashCode.hashCode()
      val boxLocals = composer.currentCompositionLocalScope()
      val boxMaterialized = AbsoluteAlignment.materializeModifier(composer, boxModifier)
      composer.startReusableNode()
      if (composer.inserting) {
        composer.createNode()
      } else {
        composer.useNode()
      }
      val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
      Updater.set_impl(composer, boxPolicy, setMeasurePolicy)
      val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
      Updater.set_impl(composer, boxLocals, setLocals)
      val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
      `ObjectListKt$$ExternalSyntheticOutline0`.m(boxKeyHash, composer, setKeyHash, composer)
      val setModifier = ComposeUiNode.Companion.SetModifier
      Updater.set_impl(composer, boxMaterialized, setModifier)
      // Scroll comes before padding, so the 6 units of vertical padding belong to the scrolled
      // content and move with it.
      val columnModifier = SpacerKt.`padding_VpY3zN4$default`(
        ImageKt.`scroll$default`(companion, scrollState, true),
        0.0f,
        6.0f,
        1,
      )
      val columnPolicy = ColumnKt.columnMeasurePolicy(SpacerKt.Top, Alignment.Companion.Start, composer, 0)
      val columnKeyHash = composer.compositeKeyHashCode.hashCode()
      val columnLocals = composer.currentCompositionLocalScope()
      val columnMaterialized = AbsoluteAlignment.materializeModifier(composer, columnModifier)
      composer.startReusableNode()
      if (composer.inserting) {
        composer.createNode()
      } else {
        composer.useNode()
      }
      Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
      Updater.set_impl(composer, columnLocals, setLocals)
      `ObjectListKt$$ExternalSyntheticOutline0`.m(columnKeyHash, composer, setKeyHash, composer)
      Updater.set_impl(composer, columnMaterialized, setModifier)
      // The rows have no explicit key, so their remembered click lambdas follow list position; the
      // changed(name) check rebuilds a lambda when a different name lands in that position.
      composer.startReplaceGroup(-16096376)
      for (name: String in names) {
        // Uses string equality, so a null selected marks no row, and duplicate names would all be
        // marked active.
        val active: Boolean = name == selected
        val rowBase = SizeKt.fillMaxWidth(companion, 1.0f)
        // Uses a non-short-circuit or so both changed calls always run and record their arguments,
        // keeping the slot reads in the same order on every pass.
        val keysChanged = composer.changed(onSelect) or composer.changed(name)
        var onClick = composer.rememberedValue()
        if (keysChanged || onClick === Composer.Companion.Empty) {
          onClick = `GapComposer$$ExternalSyntheticLambda0`(onSelect, name, selectedState, 12)
          composer.updateRememberedValue(onClick)
        }
        // The click area spans the full width, the active row is tinted with the accent at 12%
        // alpha, and padding of 14 start, 11 top, 16 end and 11 bottom sits inside the clickable,
        // tinted area.
        val rowModifier = SpacerKt.padding_qDBjuR0(
          ImageKt.background_bw27NRU(
            ImageKt.`clickable_oSLSa3U$default`(rowBase, false, null, onClick as () -> Unit, 15),
            if (active) Color.`copy_wmQWz5c$default`(0.12f, accent) else Color.Transparent,
            rectangle,
          ),
          14.0f,
          11.0f,
          16.0f,
          11.0f,
        )
        val vertical = Alignment.Companion.CenterVertically
        // SpaceBetween pushes the check icon to the row's far end, away from the label.
        val rowPolicy = RowKt.rowMeasurePolicy(SpacerKt.SpaceBetween, vertical, composer, 54)
        val rowKeyHash = composer.compositeKeyHashCode.hashCode()
        val rowLocals = composer.currentCompositionLocalScope()
        val rowMaterialized = AbsoluteAlignment.materializeModifier(composer, rowModifier)
        composer.startReusableNode()
        if (composer.inserting) {
          composer.createNode()
        } else {
          composer.useNode()
        }
        Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
        Updater.set_impl(composer, rowLocals, setLocals)
        `ObjectListKt$$ExternalSyntheticOutline0`.m(rowKeyHash, composer, setKeyHash, composer)
        Updater.set_impl(composer, rowMaterialized, setModifier)
        // Shows each name with an @ prefix; for example "ab" is shown as "@ab".
        val label = "@" + name
        val mono = NautilusFonts.mono
        val fontSize = BundleKt.getSp(13)
        val weight = if (active) FontWeight.SemiBold else FontWeight.Normal
        val textColor = if (active) accent else colors.fg1
        TextKt.Text_Nvy7gAk(
          label,
          null,
          textColor,
          fontSize,
          weight,
          mono,
          0L,
          null,
          0L,
          0,
          false,
          0,
          0,
          null,
          composer,
          12607488,
          0,
          261930,
        )
        // Only the active row gets the check icon; separate group keys per branch keep the slots
        // consistent when the selection moves.
        if (active) {
          composer.startReplaceGroup(-1256017045)
          val check = XIcons.getCheck()
          val checkTint = colors.accent
          IconKt.Icon_ww6aTOc_2(check, null, SizeKt.size_3ABfNKs(companion, 14.0f), checkTint, composer, 432, 0)
        } else {
          composer.startReplaceGroup(-1303940875)
        }
        composer.end(false)
        // Closes this name's row node.
        composer.end(true)
      }
      // Closes the loop's replace group and then the Column node.
      composer.end(false)
      composer.end(true)
      // A scrollbar is drawn only when the content is taller than the capped viewport; with a
      // maximum scroll value of 0, nothing is drawn.
      if (scrollState._maxValueState.intValue > 0) {
        composer.startReplaceGroup(1016038550)
        val alignment = Alignment.Companion.CenterEnd
        // Sets up a 4-wide strip aligned to the Box's center end and filling its height, inset by
        // 1 horizontally and by 6 vertically to match the Column's vertical padding.
        val scrollbarModifier = SpacerKt.padding_VpY3zN4(
          SizeKt.width_3ABfNKs(
            BoxScopeInstance.INSTANCE.align(alignment).then(SizeKt.FillWholeMaxHeight),
            4.0f,
          ),
          1.0f,
          6.0f,
        )
        // The draw lambda is rebuilt when scrollState, from or to changes; all three checks run on
        // every pass.
        val scrollbarChanged = composer.changed(scrollState) or composer.changed(from) or composer.changed(to)
        var onDraw = composer.rememberedValue()
        if (scrollbarChanged || onDraw === Composer.Companion.Empty) {
          val drawScrollbar = AuthScreenKtLambda71(scrollState, from, to)
          composer.updateRememberedValue(drawScrollbar)
          onDraw = drawScrollbar
        }
        // The cached lambda is passed as the Canvas draw block.
        ImageKt.Canvas(scrollbarModifier, onDraw as Function1<*, *>, composer, 0)
      } else {
        composer.startReplaceGroup(967758995)
      }
      // Closes the scrollbar's replace group and then the outer Box node.
      composer.end(false)
      composer.end(true)
    } else {
      composer.skipToGroupEnd()
    }
  }
}
