/*
 * Holds the arguments of one of three composable bodies and replays them when invoked with a
 * composer and a changed mask. The public constructors each fill the same six untyped slots in a
 * different order, and invoke casts those slots back according to the integer variant they fixed.
 * So a slot's meaning, and whether its cast succeeds, depends on which constructor built the
 * object. The caller keeps ownership of the password state and of the dismiss and submit
 * callbacks. The dialog body only reads and writes that state and calls those callbacks.
 */
package io.nautilus.android.ui.main

import androidx.collection.`ObjectListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.Modifier
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.text.font.FontWeight
import androidx.core.os.BundleKt
import io.nautilus.android.ui.components.PrimitivesKt
import io.nautilus.android.ui.theme.NautilusColors
import io.sentry.`Breadcrumb$$ExternalSyntheticOutline0`
import org.xflash.android.R

/**
 * Shared composable callback: [variant] 0 recomposes [ConnsScreenKt.CfgLinkRow], 1 recomposes
 * [ConnsScreenKt.BootErrorScreen], and 2 renders the password verification dialog content.
 */
class CfgComponentsLambda private constructor(
    @JvmField val variant: Int,
    @JvmField val text: String?,
    @JvmField val onAction: Function0<Unit>?,
    @JvmField val modifierOrSubmit: Any?,
    @JvmField val labelOrColors: Any?,
    @JvmField val valueOrPasswordState: Any?,
    @JvmField val flag: Boolean,
) : Function2<GapComposer, Int, Unit> {

    /**
     * Builds variant 1: the label goes into labelOrColors, the value into valueOrPasswordState and
     * the modifier into modifierOrSubmit; the changed argument is not stored.
     */
    constructor(
        text: String?,
        label: String?,
        onAction: Function0<Unit>?,
        modifier: Modifier?,
        value: String?,
        flag: Boolean,
        changed: Int,
    ) : this(1, text, onAction, modifier, label, value, flag)

    /**
     * Builds variant 0 with the same slot layout as the variant 1 constructor, so both forwarding
     * branches can read the slots identically.
     */
    constructor(
        text: String?,
        onAction: Function0<Unit>?,
        modifier: Modifier?,
        label: String?,
        value: String?,
        flag: Boolean,
        changed: Int,
    ) : this(0, text, onAction, modifier, label, value, flag)

    /**
     * Builds variant 2. The error text goes into text, onDismiss into onAction, onSubmit into
     * modifierOrSubmit, colors into labelOrColors, passwordState into valueOrPasswordState and
     * busy into flag.
     */
    constructor(
        busy: Boolean,
        onDismiss: Function0<Unit>?,
        colors: NautilusColors?,
        errorText: String?,
        passwordState: MutableState<String>?,
        onSubmit: Function1<String, Unit>?,
    ) : this(2, errorText, onDismiss, onSubmit, colors, passwordState, busy)

    /**
     * Dispatches on variant; any value other than 0 or 1 falls into the dialog branch.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        when (variant) {
            // Variants 0 and 1 ignore the incoming changed mask and pass their own constant
            // through updateChangedFlags before forwarding the unpacked slots.
            0 -> ConnsScreenKt.CfgLinkRow(Updater.updateChangedFlags(49), composer, modifierOrSubmit as Modifier?, text, labelOrColors as String?, valueOrPasswordState as String?, onAction, flag)
            1 -> ConnsScreenKt.BootErrorScreen(Updater.updateChangedFlags(1), composer, modifierOrSubmit as Modifier?, text, labelOrColors as String?, valueOrPasswordState as String?, onAction, flag)
            else -> {
                // Recovers the dialog's typed inputs from the shared slots; a wrong type here
                // throws a ClassCastException, so only the variant 2 constructor may build this
                // case.
                val colors = labelOrColors as NautilusColors?
                @Suppress("UNCHECKED_CAST")
                val passwordState = valueOrPasswordState as MutableState<String>?
                @Suppress("UNCHECKED_CAST")
                val onSubmit = modifierOrSubmit as Function1<String, Unit>?
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The backdrop fills the window, is padded by the inset lambda, and is tinted
                    // black at 0.55 alpha with a rectangular shape.
                    val backdrop = SpacerKt.windowInsetsPadding(SizeKt.FillWholeMaxSize, SpacerKt.imeLambda)
                    val scrim = Color.`copy_wmQWz5c$default`(0.55f, Color.Black)
                    val rectangleShape = ColorKt.RectangleShape
                    val dimmedBackdrop = ImageKt.background_bw27NRU(backdrop, scrim, rectangleShape)
                    // Remembered values are read slot by slot in call order, so the sequence of
                    // rememberedValue reads in this body must stay the same on every composition.
                    val rememberedBackdrop = composer.rememberedValue()
                    val empty = `Composer$Companion`.Empty
                    // Reuses the interaction source stored in this slot; only when the slot still
                    // holds Empty is a new one obtained.
                    val backdropInteraction = (if (rememberedBackdrop === empty) `ObjectListKt$$ExternalSyntheticOutline0`.m(composer) else rememberedBackdrop) as MutableInteractionSourceImpl
                    val busy = flag
                    val onDismiss = onAction
                    // The backdrop click lambda captures busy and onDismiss, so it is rebuilt
                    // whenever either changes; otherwise it would keep stale values.
                    val dismissChanged = composer.changed(busy) or composer.changed(onDismiss)
                    var onBackdropClick: Any? = composer.rememberedValue()
                    if (dismissChanged || onBackdropClick === empty) {
                        // Tapping outside the card dismisses only while no verification is
                        // running; while busy the tap is swallowed.
                        onBackdropClick = { if (!busy) onDismiss?.invoke() }
                        composer.updateRememberedValue(onBackdropClick)
                    }
                    // Clickable with indication disabled over the dimmed backdrop; the Box it
                    // becomes hosts the card centered.
                    val backdropModifier = ImageKt.`clickable_O2vRcR0$default`(dimmedBackdrop, backdropInteraction, null, false, null, onBackdropClick as Function0<*>, 28)
                    val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.Center, false)
                    val boxKeyHash = composer.compositeKeyHashCode.hashCode()
                    val boxLocals = composer.currentCompositionLocalScope()
                    val boxModifier = AbsoluteAlignment.materializeModifier(composer, backdropModifier)
                    // Every layout node here follows the same sequence: start a reusable node,
                    // create it on first insertion or reuse it otherwise, then set measure policy,
                    // composition locals, key hash and modifier.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
                    Updater.set_impl(composer, boxPolicy, setMeasurePolicy)
                    val setLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
                    Updater.set_impl(composer, boxLocals, setLocals)
                    val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                    Updater.set_impl(composer, boxKeyHash, setKeyHash)
                    Updater.reconcile_impl(composer)
                    val setModifier = `ComposeUiNode$Companion`.SetModifier
                    Updater.set_impl(composer, boxModifier, setModifier)
                    val companion = `Modifier$Companion`.`$$INSTANCE`
                    // Card styling is applied in order: 32 dp horizontal margin, clip to an 18 dp
                    // rounded shape, fill with bg2, then a 1 dp line2 border. colors must be
                    // non-null, or the !! throws.
                    val cardModifier = ImageKt.border_xT4_qwU(
                        ImageKt.background_bw27NRU(
                            ClipKt.clip(SpacerKt.`padding_VpY3zN4$default`(companion, 32.0f, 0.0f, 2), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(18.0f)),
                            colors!!.bg2,
                            rectangleShape
                        ),
                        1.0f,
                        colors.line2,
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(18.0f)
                    )
                    val rememberedCard = composer.rememberedValue()
                    // The card gets its own remembered interaction source, separate from the
                    // backdrop's, so the two clickables track presses independently.
                    val cardInteraction = (if (rememberedCard === empty) `ObjectListKt$$ExternalSyntheticOutline0`.m(composer) else rememberedCard) as MutableInteractionSourceImpl
                    var onCardClick: Any? = composer.rememberedValue()
                    if (onCardClick === empty) {
                        // Consumes taps on the card so they do not reach the dismissing backdrop.
                        onCardClick = {}
                        composer.updateRememberedValue(onCardClick)
                    }
                    // The 20 dp padding is applied after clickable, so it insets the column
                    // content while the whole card area still catches taps.
                    val cardContentModifier = SpacerKt.padding_3ABfNKs(ImageKt.`clickable_O2vRcR0$default`(cardModifier, cardInteraction, null, false, null, onCardClick as Function0<*>, 28), 20.0f)
                    // Content is stacked from the top and aligned to the start.
                    val columnPolicy = ColumnKt.columnMeasurePolicy(SpacerKt.Top, `Alignment$Companion`.Start, composer, 0)
                    val columnKeyHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val columnModifier = AbsoluteAlignment.materializeModifier(composer, cardContentModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, columnLocals, setLocals)
                    `ObjectListKt$$ExternalSyntheticOutline0`.m(columnKeyHash, composer, setKeyHash, composer)
                    Updater.set_impl(composer, columnModifier, setModifier)
                    // The title is 15 sp semibold in fg0. The message below it is 11.5 sp in fg2
                    // with a 17 sp line height. Spacers of 8 and 14 dp separate them from each
                    // other and from the field.
                    val title = BundleKt.stringResource(R.string.account_verify_password_title, composer)
                    val titleSize = BundleKt.getSp(15)
                    val titleWeight = FontWeight.SemiBold
                    TextKt.Text_Nvy7gAk(title, null, colors.fg0, titleSize, titleWeight, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 1597440, 0, 262058)
                    SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 8.0f))
                    val message = BundleKt.stringResource(R.string.account_verify_password_message, composer)
                    val messageSize = BundleKt.getSp(11.5)
                    TextKt.Text_Nvy7gAk(message, null, colors.fg2, messageSize, null, null, 0L, null, BundleKt.getSp(17), 0, false, 0, 0, null, composer, 24576, 48, 260074)
                    SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 14.0f))
                    // Reading the state value during composition subscribes this body, so each
                    // keystroke recomposes the dialog and re-evaluates the confirm button's
                    // enabled state. passwordState must be non-null.
                    val password = passwordState!!.value
                    var onPasswordChange: Any? = composer.rememberedValue()
                    if (onPasswordChange === empty) {
                        // Typing writes straight into the caller-owned state; the dialog keeps no
                        // copy of the password.
                        onPasswordChange = { input: String -> passwordState.value = input }
                        composer.updateRememberedValue(onPasswordChange)
                    }
                    AccountScreenKt.DialogTextField_Yjv_luQ(password, onPasswordChange as Function1<*, *>, BundleKt.stringResource(R.string.account_password_placeholder, composer), true, 0, composer, 3120, 16)
                    val errorText = text
                    // The error line is wrapped in one of two replace groups with different keys,
                    // so its presence or absence swaps whole groups instead of shifting slots.
                    if (errorText != null) {
                        composer.startReplaceGroup(-1067284665)
                        SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 8.0f))
                        val errorSize = BundleKt.getSp(11)
                        TextKt.Text_Nvy7gAk(errorText, null, colors.red, errorSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 24576, 0, 262122)
                    } else {
                        composer.startReplaceGroup(-1104837011)
                    }
                    // Closes whichever replace group was opened above.
                    composer.end(false)
                    SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 18.0f))
                    // Buttons are pushed to the end of a full-width row, Cancel first and then
                    // Confirm.
                    val endArrangement = SpacerKt.End_2
                    val buttonRowModifier = SizeKt.fillMaxWidth(companion, 1.0f)
                    val buttonRowPolicy = RowKt.rowMeasurePolicy(endArrangement, `Alignment$Companion`.Top, composer, 6)
                    val buttonRowKeyHash = composer.compositeKeyHashCode.hashCode()
                    val buttonRowLocals = composer.currentCompositionLocalScope()
                    val buttonRowMaterialized = AbsoluteAlignment.materializeModifier(composer, buttonRowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, buttonRowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, buttonRowLocals, setLocals)
                    `ObjectListKt$$ExternalSyntheticOutline0`.m(buttonRowKeyHash, composer, setKeyHash, composer)
                    Updater.set_impl(composer, buttonRowMaterialized, setModifier)
                    // Cancel is a 36 dp tall pill with 14 dp horizontal padding. It is disabled
                    // while busy, matching the backdrop rule.
                    val cancelShape = ClipKt.clip(SizeKt.height_3ABfNKs(companion, 36.0f), RoundedCornerShapeKt.RoundedCornerShape())
                    val cancelEnabled = !busy
                    // Unlike the backdrop lambda, the cancel lambda does not read busy. It is
                    // keyed on onDismiss alone, and the disabled state comes from the tappable's
                    // enabled flag.
                    val cancelChanged = composer.changed(onDismiss)
                    var onCancel: Any? = composer.rememberedValue()
                    if (cancelChanged || onCancel === empty) {
                        onCancel = { onDismiss?.invoke() }
                        composer.updateRememberedValue(onCancel)
                    }
                    val cancelModifier = SpacerKt.`padding_VpY3zN4$default`(PrimitivesKt.tappable(0, composer, cancelShape, onCancel as Function0<*>, cancelEnabled), 14.0f, 0.0f, 2)
                    val centerVertically = `Alignment$Companion`.CenterVertically
                    val startArrangement = SpacerKt.Start_2
                    val cancelPolicy = RowKt.rowMeasurePolicy(startArrangement, centerVertically, composer, 48)
                    val cancelKeyHash = composer.compositeKeyHashCode.hashCode()
                    val cancelLocals = composer.currentCompositionLocalScope()
                    val cancelMaterialized = AbsoluteAlignment.materializeModifier(composer, cancelModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, cancelPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, cancelLocals, setLocals)
                    `ObjectListKt$$ExternalSyntheticOutline0`.m(cancelKeyHash, composer, setKeyHash, composer)
                    Updater.set_impl(composer, cancelMaterialized, setModifier)
                    val cancelLabel = BundleKt.stringResource(R.string.common_cancel, composer)
                    val cancelSize = BundleKt.getSp(12.5)
                    val cancelWeight = FontWeight.Medium
                    // The Cancel label is 12.5 sp medium in fg2. Its row node is closed
                    // immediately after, before the 4 dp gap.
                    TextKt.Text_Nvy7gAk(cancelLabel, null, colors.fg2, cancelSize, cancelWeight, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 1597440, 0, 262058)
                    composer.end(true)
                    SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 4.0f))
                    // The confirm pill uses the accentFill background, 36 dp tall, with 18 dp
                    // horizontal padding.
                    val confirmShape = ImageKt.background_bw27NRU(ClipKt.clip(SizeKt.height_3ABfNKs(companion, 36.0f), RoundedCornerShapeKt.RoundedCornerShape()), colors.accentFill, rectangleShape)
                    // Confirm is enabled only while idle and when the password has a
                    // non-whitespace character; for example, three spaces keep it disabled.
                    val confirmEnabled = !busy && !passwordState.value.isBlank()
                    val confirmChanged = composer.changed(onSubmit)
                    var onConfirm: Any? = composer.rememberedValue()
                    if (confirmChanged || onConfirm === empty) {
                        // The password is read when the tap happens, not at composition time, so
                        // the lambda needs no key on the state and always submits the current
                        // text.
                        onConfirm = { onSubmit?.invoke(passwordState.value) }
                        composer.updateRememberedValue(onConfirm)
                    }
                    val confirmModifier = SpacerKt.`padding_VpY3zN4$default`(PrimitivesKt.tappable(0, composer, confirmShape, onConfirm as Function0<*>, confirmEnabled), 18.0f, 0.0f, 2)
                    val confirmPolicy = RowKt.rowMeasurePolicy(startArrangement, centerVertically, composer, 48)
                    val confirmKeyHash = composer.compositeKeyHashCode.hashCode()
                    val confirmLocals = composer.currentCompositionLocalScope()
                    val confirmMaterialized = AbsoluteAlignment.materializeModifier(composer, confirmModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, confirmPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, confirmLocals, setLocals)
                    `ObjectListKt$$ExternalSyntheticOutline0`.m(confirmKeyHash, composer, setKeyHash, composer)
                    Updater.set_impl(composer, confirmMaterialized, setModifier)
                    val groupKey: Int
                    val labelRes: Int
                    // The busy flag selects both the label resource and a distinct group key, so
                    // the Verifying and Confirm labels sit in separate groups.
                    if (busy) {
                        groupKey = -1799851134
                        labelRes = R.string.account_verifying
                    } else {
                        groupKey = -1799740092
                        labelRes = R.string.account_confirm
                    }
                    val confirmLabel = `Breadcrumb$$ExternalSyntheticOutline0`.m(composer, groupKey, labelRes, composer, false)
                    val confirmSize = BundleKt.getSp(12.5)
                    val confirmWeight = FontWeight.Bold
                    TextKt.Text_Nvy7gAk(confirmLabel, null, colors.onAccentFill, confirmSize, confirmWeight, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 1597440, 0, 262058)
                    // The four ends close, in order, the confirm row, the button row, the card
                    // column and the backdrop box opened above.
                    composer.end(true)
                    composer.end(true)
                    composer.end(true)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
