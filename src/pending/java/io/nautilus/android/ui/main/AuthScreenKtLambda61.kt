/*
 * Packs the arguments of three different composable calls into the shared fields and runs one of
 * them when Compose invokes it with a composer and change mask. Each secondary constructor fixes
 * classId and places its values into flag, first, action and second, so invoke must cast them back
 * to the types that constructor stored. Cases 0 and 2 forward to ConsentCheck and
 * DeviceVerifyPasswordDialog. Case 1 emits a padded Box holding a tappable Row with an optional
 * spinning refresh icon and an accent label. The changed argument of the secondary constructors is
 * accepted but not stored.
 */
package io.nautilus.android.ui.main

import androidx.collection.`ObjectListKt$$ExternalSyntheticOutline0`
import androidx.compose.animation.core.ArcSplineKt
import androidx.compose.animation.core.EasingKt
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda0`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.core.os.BundleKt

import io.nautilus.android.ui.components.FaultPresentation
import io.nautilus.android.ui.components.PrimitivesKt
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.theme.NautilusColors

import org.xflash.android.R

/**
 * Shared composable lambda; [classId] selects the consent check (0), the retry action row (1)
 * or the device verify password dialog (2).
 */
class AuthScreenKtLambda61 private constructor(
  @JvmField val classId: Int,
  @JvmField val flag: Boolean,
  @JvmField val first: Any?,
  @JvmField val action: () -> Unit,
  @JvmField val second: Any?,
) : (GapComposer, Int) -> Unit {

  /**
   * Sets classId 2: visible becomes flag, onConfirm goes into first, onDismiss into action and the
   * error text into second.
   */
  constructor(
    visible: Boolean,
    error: String?,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    changed: Int,
  ) : this(2, visible, onConfirm, onDismiss, error)

  /**
   * Sets classId 1: retrying becomes flag, colors go into first, onRetry into action and
   * presentation into second.
   */
  constructor(
    retrying: Boolean,
    onRetry: () -> Unit,
    colors: NautilusColors,
    presentation: FaultPresentation,
  ) : this(1, retrying, colors, onRetry, presentation)

  /**
   * Sets classId 0: checked becomes flag, onCheckedChange goes into first, onOpenTerms into action
   * and onOpenPrivacy into second.
   */
  constructor(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onOpenTerms: () -> Unit,
    onOpenPrivacy: () -> Unit,
    changed: Int,
  ) : this(0, checked, onCheckedChange, onOpenTerms, onOpenPrivacy)

  /**
   * The casts in each branch are valid only for the field layout written by the constructor that
   * chose that classId; a mismatch throws ClassCastException.
   */
  override fun invoke(composer: GapComposer, changed: Int) {
    val first = first
    val second = second
    when (classId) {
      0 -> {
        val onCheckedChange = first as (Boolean) -> Unit
        val onOpenPrivacy = second as () -> Unit
        // The flags come from a fixed constant rather than the incoming changed mask, so
        // ConsentCheck receives the same flags on every call.
        val updateChangedFlags = Updater.updateChangedFlags(3505)
        AuthScreenKt.ConsentCheck(flag, onCheckedChange, action, onOpenPrivacy, composer, updateChangedFlags)
      }

      1 -> {
        val colors = first as NautilusColors
        val presentation = second as FaultPresentation
        // Runs the body unless the composer allows skipping and the low bits report no change; for
        // example changed = 2 gives (2 and 3) == 2 and changed and 1 == 0, so the else branch may
        // skip to the group end.
        if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
          val companion = Modifier.Companion.`$$INSTANCE`
          // Adds horizontal padding of 4 to the outer Box; mask 2 marks the vertical argument as
          // defaulted.
          val padded = SpacerKt.`padding_VpY3zN4$default`(companion, 4.0f, 0.0f, 2)
          val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
          val boxKeyHash = composer.compositeKeyHashCode.hashCode()
          val boxLocals = composer.currentCompositionLocalScope()
          val boxModifier = AbsoluteAlignment.materializeModifier(composer, padded)
          // Creates a new layout node when the composer is inserting and otherwise reuses the
          // existing one; the setters that follow write only values that differ.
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
          Updater.set_impl(composer, boxKeyHash, setKeyHash)
          Updater.reconcile_impl(composer)
          val setModifier = ComposeUiNode.Companion.SetModifier
          Updater.set_impl(composer, boxModifier, setModifier)
          val vertical = Alignment.Companion.CenterVertically
          // Places 6 units of space between the Row's children.
          val spacing = Arrangement.SpacedAligned(6.0f, `Arrangement$$ExternalSyntheticLambda0`(0))
          val retrying = flag
          val enabled = !retrying
          val onRetry = action
          // The tap lambda is kept in the composition slot and rebuilt only when onRetry changes,
          // so recompositions with the same callback reuse one instance.
          val retryChanged = composer.changed(onRetry)
          var onTap = composer.rememberedValue()
          if (retryChanged || onTap === Composer.Companion.Empty) {
            onTap = AuthScreenKtLambda8(onRetry, 1)
            composer.updateRememberedValue(onTap)
          }
          // Tapping is enabled only while flag is false, that is, while no retry is in progress.
          val tappableModifier = PrimitivesKt.tappable(0, composer, companion, onTap as () -> Unit, enabled)
          val rowPolicy = RowKt.rowMeasurePolicy(spacing, vertical, composer, 54)
          val rowKeyHash = composer.compositeKeyHashCode.hashCode()
          val rowLocals = composer.currentCompositionLocalScope()
          val rowModifier = AbsoluteAlignment.materializeModifier(composer, tappableModifier)
          composer.startReusableNode()
          if (composer.inserting) {
            composer.createNode()
          } else {
            composer.useNode()
          }
          Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
          Updater.set_impl(composer, rowLocals, setLocals)
          `ObjectListKt$$ExternalSyntheticOutline0`.m(rowKeyHash, composer, setKeyHash, composer)
          Updater.set_impl(composer, rowModifier, setModifier)
          // Each branch opens a replace group with its own key, and both are closed by the shared
          // end(false) after the if, so the slot table stays aligned whether or not the spinner is
          // present.
          if (retrying) {
            composer.startReplaceGroup(-1727515641)
            // Rotates endlessly from 0 to 360 degrees over 750 ms with linear easing and restarts
            // each cycle, which is 480 degrees per second.
            val spin = ArcSplineKt.animateFloat(
              ArcSplineKt.rememberInfiniteTransition("retrySpin", composer, 0),
              0.0f,
              360.0f,
              ArcSplineKt.`infiniteRepeatable_9IiC70o$default`(
                ArcSplineKt.`tween$default`(750, 2, EasingKt.LinearEasing),
                RepeatMode.Restart,
                4,
              ),
              "a",
              composer,
              29112,
              0,
            )
            val refresh = XIcons.getRefresh()
            val accent = colors.accent
            // The icon is 13 units square and rotated by the current spin value, which is read at
            // composition time.
            IconKt.Icon_ww6aTOc_2(
              refresh,
              null,
              ClipKt.rotate(
                SizeKt.size_3ABfNKs(companion, 13.0f),
                (spin.`value$delegate`.value as Number).toFloat(),
              ),
              accent,
              composer,
              48,
              0,
            )
          } else {
            composer.startReplaceGroup(-1729832240)
          }
          composer.end(false)
          // The label reads common_retrying while retrying and otherwise the presentation's action
          // label resource. It is drawn in the accent color at 13sp, semibold.
          TextKt.Text_Nvy7gAk(
            BundleKt.stringResource(
              if (retrying) R.string.common_retrying else presentation.action.labelRes,
              composer,
            ),
            null,
            colors.accent,
            BundleKt.getSp(13),
            FontWeight.SemiBold,
            null,
            0L,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            composer,
            1597440,
            0,
            262058,
          )
          // Closes the Row node and then the Box node, in reverse order of opening.
          composer.end(true)
          composer.end(true)
        } else {
          composer.skipToGroupEnd()
        }
      }

      else -> {
        // Case 2 and every other classId value fall into this branch.
        val error = second as String?
        val onConfirm = first as (String) -> Unit
        // Passes a fixed flag value of 1 instead of the incoming mask.
        val updateChangedFlags = Updater.updateChangedFlags(1)
        AccountScreenKt.DeviceVerifyPasswordDialog(flag, error, onConfirm, action, composer, updateChangedFlags)
      }
    }
  }
}
