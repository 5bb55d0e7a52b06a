/*
 * Renders several unrelated Compose pieces from one Function3 class: the account device list, a
 * context-menu item, a text-field cursor modifier, a config status row, a routing count label and
 * a provider rules search field. A constructor stores up to four captured values in f$0..f$3 and a
 * branch number in `$r8$classId`. invoke casts those captures back to the types its branch expects
 * and emits UI through the GapComposer it is passed. Every branch except the cursor modifier first
 * asks shouldExecute and otherwise calls skipToGroupEnd. Conditional pieces are mostly wrapped in
 * startReplaceGroup/end, callbacks are cached through rememberedValue and rebuilt only when their
 * inputs change, and layout nodes opened with startReusableNode are closed by end(true) in strict
 * nesting order.
 */
package io.nautilus.android.ui.main

import androidx.collection.`ObjectListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.`MagnifierNode$onAttach$1`
import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuPopupPositionProviderKt
import androidx.compose.foundation.contextmenu.ContextMenuScope
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.layout.internal.InlineClassHelperKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.foundation.text.BasicTextFieldKt
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.input.internal.CursorAnimationState
import androidx.compose.material3.IconKt
import androidx.compose.material3.InteractiveComponentSizeKt
import androidx.compose.material3.MinimumInteractiveModifier
import androidx.compose.material3.TextKt
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.Modifier
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.platform.LazyWindowInfo
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.core.os.BundleKt
import io.nautilus.android.client.panel.api.DeviceInfo
import io.nautilus.android.ui.components.FormatKt
import io.nautilus.android.ui.components.PrimitivesKt
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.AccountViewModel
import io.nautilus.android.viewmodel.`DevicesUiState$Error`
import io.nautilus.android.viewmodel.`DevicesUiState$Loaded`
import io.nautilus.android.viewmodel.`DevicesUiState$Loading`
import io.nautilus.android.viewmodel.ProvidersViewModel
import io.sentry.`Breadcrumb$$ExternalSyntheticOutline0`
import io.sentry.android.core.`ActivityLifecycleIntegration$$ExternalSyntheticLambda2`
import kotlin.collections.`AbstractMap$$ExternalSyntheticLambda0`
import kotlin.collections.CollectionsKt__IterablesKt
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.`JobKt__JobKt$invokeOnCompletion$1`
import okhttp3.`Handshake$Companion$$ExternalSyntheticLambda0`
import org.xflash.android.R

/** Shared holder for several composable bodies; `$r8$classId` selects the one [invoke] runs. */
class `AccountScreenKt$$ExternalSyntheticLambda5` : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Chooses the branch of invoke: 0 is the device list, 1 the context menu item, 2 the cursor
     * modifier, 3 the config row, 4 the routing count label, and any other value the search field.
     */
    @JvmField
    val `$r8$classId`: Int
    /**
     * f$0..f$3 hold the captured arguments; their types differ per branch, and invoke casts each
     * one to what its branch expects, so a mismatch fails with ClassCastException at composition
     * time.
     */
    @JvmField
    val `f$0`: Any?
    @JvmField
    val `f$1`: Any?
    @JvmField
    val `f$2`: Any?
    @JvmField
    val `f$3`: Any?

    constructor(function: Function0<*>, colors: NautilusColors, title: String, state: MutableState<*>) {
        // Always selects branch 3. The callback goes into f$1 and the colors into f$0, the slots
        // branch 3 reads them from, so the parameter order here differs from the field order.
        `$r8$classId` = 3
        `f$1` = function
        `f$0` = colors
        `f$2` = title
        `f$3` = state
    }

    /**
     * receiver is read only by branch 1 (menu colors) and branch 2 (the modifier being built);
     * composerArg is always a GapComposer; flagsArg is unused by branch 2. Branch 2 returns a
     * Modifier, and the other branches return Unit, or null for an unknown device state.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?, composerArg: Any?, flagsArg: Any?): Any? {
        val classId = `$r8$classId`
        val setModifier = `ComposeUiNode$Companion`.SetModifier
        val setCompositeKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
        val setResolvedCompositionLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
        val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
        // Empty Modifier used as the start of modifier chains in branch 3 and the search field,
        // and returned unchanged by branch 2 when no cursor is drawn.
        var modifier: Modifier = `Modifier$Companion`.`$$INSTANCE`
        // Sentinel the composer returns for a remembered slot that has never been written;
        // comparing against it decides when a callback must be built for the first time.
        val empty = `Composer$Companion`.Empty
        // Returned by the composable branches; only branch 0 clears it, and only for a device
        // state that is none of the three known kinds.
        var unit: Unit? = Unit
        val capture3 = `f$3`
        val capture2 = `f$2`
        val capture1 = `f$1`
        val capture0 = `f$0`
        when (classId) {
            0 -> {
                // Device list of the account screen.
                val colors = capture0 as NautilusColors
                val line1 = colors.line1
                val model = capture1 as AccountViewModel
                val devicesState = capture2 as State<*>
                val pendingDelete = capture3 as MutableState<*>
                val composer = composerArg as GapComposer
                val flags = flagsArg as Int
                // shouldExecute looks at the flag bits to decide whether the body must run; when
                // it says no, the else at the bottom skips to the group end and the previous
                // output is kept.
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // Reading the State value here, during composition, makes this body recompose
                    // whenever the device state changes.
                    val uiState = devicesState.value
                    val loading = uiState is `DevicesUiState$Loading`
                    val companion = `Modifier$Companion`.`$$INSTANCE`
                    if (loading) {
                        // Each state branch opens its own replace group with a distinct key, so
                        // switching between loading, error and loaded replaces that part of the
                        // slot table instead of misaligning it.
                        composer.startReplaceGroup(842298002)
                        val text = BundleKt.stringResource(R.string.common_loading, composer)
                        val textModifier = SpacerKt.padding_VpY3zN4(SizeKt.fillMaxWidth(companion, 1.0f), 14.0f,
                                24.0f)
                        val fontSize = BundleKt.getSp(12)
                        TextKt.Text_Nvy7gAk(text, textModifier, colors.fg3, fontSize, null, null, 0L, TextAlign(3), 0L, 0,
                                false, 0, 0, null, composer, 24624, 0, 261096)
                        composer.end(false)
                    } else if (uiState is `DevicesUiState$Error`) {
                        composer.startReplaceGroup(842740062)
                        val error = uiState
                        val fault = error.fault
                        // The retry callback is remembered and rebuilt only when the view model
                        // instance changes, so recompositions reuse the same callback object.
                        val modelChanged = composer.changedInstance(model)
                        var onRetry = composer.rememberedValue()
                        if (modelChanged || onRetry === empty) {
                            onRetry = `AccountScreenKt$$ExternalSyntheticLambda3`(model, 3)
                            composer.updateRememberedValue(onRetry)
                        }
                        // The fault, the cached callback and the error's retrying flag go to
                        // FaultEmptyState, which draws the error view.
                        CollectionsKt__IterablesKt.FaultEmptyState(fault, onRetry as Function0<*>, null, error.retrying,
                                composer, 0, 4)
                        composer.end(false)
                    } else if (uiState is `DevicesUiState$Loaded`) {
                        composer.startReplaceGroup(843122168)
                        val devices: List<*> = uiState.devices
                        // An empty list shows the no-devices message; the loop below then runs
                        // zero times, so only the message appears.
                        if (devices.isEmpty()) {
                            composer.startReplaceGroup(842986574)
                            val text = BundleKt.stringResource(R.string.account_no_devices, composer)
                            val textModifier = SpacerKt.padding_VpY3zN4(SizeKt.fillMaxWidth(companion, 1.0f),
                                    14.0f, 24.0f)
                            val fontSize = BundleKt.getSp(12)
                            TextKt.Text_Nvy7gAk(text, textModifier, colors.fg3, fontSize, null, null, 0L, TextAlign(3), 0L,
                                    0, false, 0, 0, null, composer, 24624, 0, 261096)
                        } else {
                            // Empty group so the non-empty case still leaves one group here,
                            // matching the message branch in shape.
                            composer.startReplaceGroup(825307367)
                        }
                        composer.end(false)
                        // Rows are emitted without a per-item key, so the composer matches them to
                        // earlier rows by position in the list.
                        devices.forEachIndexed { index, item ->
                            val device = item as DeviceInfo
                            val rectangleShape = ColorKt.RectangleShape
                            // Divider between consecutive device rows.
                            if (index > 0) {
                                composer.startReplaceGroup(-236372553)
                                BoxKt.Box(ImageKt.background_bw27NRU(SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(companion,
                                        1.0f), 1.0f), line1, rectangleShape), composer, 0)
                            } else {
                                composer.startReplaceGroup(-254578636)
                            }
                            composer.end(false)
                            val os = device.os
                            val isCurrent = device.isCurrent
                            val lastSeenAt = device.lastSeenAt
                            var lastSeen: String?
                            if (lastSeenAt == null) {
                                composer.startReplaceGroup(-235935857)
                                composer.end(false)
                                lastSeen = null
                            } else {
                                composer.startReplaceGroup(-235935856)
                                // lastSeenAt is in seconds.
                                lastSeen = FormatKt.relativeTimeLabel(lastSeenAt.toLong() * 1000L, composer)
                                composer.end(false)
                            }
                            if (lastSeen == null) {
                                // A missing timestamp is shown as an em dash, so lastSeen is never
                                // null when the meta line is built.
                                lastSeen = "\u2014"
                            }
                            val appVersion = device.appVersion
                            // Null entries are dropped before joining with a middle dot; os
                            // "Android 14", lastSeen "2h", appVersion "1.2" and a null lastIp give
                            // "Android 14 · 2h · v1.2".
                            val meta = arrayOf(os, lastSeen, if (appVersion != null) "v" + appVersion else null,
                                    device.lastIp).filterNotNull().joinToString(" \u00b7 ")
                            val rowModifier = SpacerKt.padding_VpY3zN4(SizeKt.fillMaxWidth(companion, 1.0f),
                                    14.0f, 13.0f)
                            val centerVertically = `Alignment$Companion`.CenterVertically
                            val start = SpacerKt.Start_2
                            // The row layout node is opened inline: a new node on first
                            // composition (inserting), the existing one otherwise, then its
                            // measure policy, composition locals, key hash and modifier are
                            // written. It is closed by the end(true) after the delete pill.
                            val rowPolicy = RowKt.rowMeasurePolicy(start, centerVertically, composer, 48)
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
                            Updater.set_impl(composer, rowLocals, setResolvedCompositionLocals)
                            Updater.set_impl(composer, rowKeyHash, setCompositeKeyHash)
                            Updater.reconcile_impl(composer)
                            Updater.set_impl(composer, rowMaterialized, setModifier)
                            // Platform icon tile.
                            val tileModifier = ImageKt.border_xT4_qwU(ImageKt.background_bw27NRU(ClipKt.clip(SizeKt.size_3ABfNKs(companion,
                                    34.0f), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(10.0f)), colors.bg2, rectangleShape),
                                    1.0f, line1, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(10.0f))
                            // Centers the platform icon inside the tile.
                            val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.Center,
                                    false)
                            val boxKeyHash = composer.compositeKeyHashCode.hashCode()
                            val boxLocals = composer.currentCompositionLocalScope()
                            val boxMaterialized = AbsoluteAlignment.materializeModifier(composer, tileModifier)
                            composer.startReusableNode()
                            if (composer.inserting) {
                                composer.createNode()
                            } else {
                                composer.useNode()
                            }
                            Updater.set_impl(composer, boxPolicy, setMeasurePolicy)
                            Updater.set_impl(composer, boxLocals, setResolvedCompositionLocals)
                            `ObjectListKt$$ExternalSyntheticOutline0`.m(boxKeyHash, composer, setCompositeKeyHash, composer)
                            Updater.set_impl(composer, boxMaterialized, setModifier)
                            val platform = device.platform
                            // Unrecognised platforms, such as "web" or null, fall back to the
                            // generic mobile icon.
                            val icon: ImageVector = when (platform) {
                                "android" -> XIcons.`phoneAndroid$delegate`.value as ImageVector
                                "ios" -> XIcons.`phoneApple$delegate`.value as ImageVector
                                "desktop" -> XIcons.`desktop$delegate`.value as ImageVector
                                else -> XIcons.`mobile$delegate`.value as ImageVector
                            }
                            // The raw platform string serves as the icon's content description.
                            val platformLabel = device.platform
                            // The current device's icon is tinted with the accent color, the
                            // others with fg1.
                            val tint = if (isCurrent) colors.accent else colors.fg1
                            IconKt.Icon_ww6aTOc_2(icon, platformLabel, SizeKt.size_3ABfNKs(companion, 15.0f), tint,
                                    composer, 384, 0)
                            // Closes the icon tile node opened above; the row stays open.
                            composer.end(true)
                            SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 12.0f))
                            // Weight 1 makes the text column take the row width left after the
                            // tile, spacer and delete pill.
                            val columnModifier = RowScopeInstance.`weight$default`(1.0f)
                            // The column stacks the title row above the meta line, aligned to the
                            // start.
                            val columnPolicy = ColumnKt.columnMeasurePolicy(SpacerKt.Top,
                                    `Alignment$Companion`.Start, composer, 0)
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
                            Updater.set_impl(composer, columnLocals, setResolvedCompositionLocals)
                            `ObjectListKt$$ExternalSyntheticOutline0`.m(columnKeyHash, composer, setCompositeKeyHash, composer)
                            Updater.set_impl(composer, columnMaterialized, setModifier)
                            // Title row holding the device name and, for the current device, the
                            // badge.
                            val titleRowPolicy = RowKt.rowMeasurePolicy(start, centerVertically, composer, 48)
                            val titleRowKeyHash = composer.compositeKeyHashCode.hashCode()
                            val titleRowLocals = composer.currentCompositionLocalScope()
                            val titleRowMaterialized = AbsoluteAlignment.materializeModifier(composer, companion)
                            composer.startReusableNode()
                            if (composer.inserting) {
                                composer.createNode()
                            } else {
                                composer.useNode()
                            }
                            Updater.set_impl(composer, titleRowPolicy, setMeasurePolicy)
                            Updater.set_impl(composer, titleRowLocals, setResolvedCompositionLocals)
                            `ObjectListKt$$ExternalSyntheticOutline0`.m(titleRowKeyHash, composer, setCompositeKeyHash, composer)
                            Updater.set_impl(composer, titleRowMaterialized, setModifier)
                            var name: String? = device.name
                            // A null name falls back to the unknown-device string; the other
                            // branch opens and closes an empty group so both paths leave a group
                            // at this spot.
                            if (name == null) {
                                name = `Breadcrumb$$ExternalSyntheticOutline0`.m(composer, 508803643,
                                        R.string.account_unknown_device, composer, false)
                            } else {
                                composer.startReplaceGroup(508803333)
                                composer.end(false)
                            }
                            val nameSize = BundleKt.getSp(13)
                            val semiBold = FontWeight.SemiBold
                            val fg0 = colors.fg0
                            if (!(1.0f > 0.0)) {
                                InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero")
                            }
                            // Weight without fill lets the name take the free width but not force
                            // it, so the badge sits right after the name.
                            TextKt.Text_Nvy7gAk(name,
                                    LayoutWeightElement(if (!(1.0f > Float.MAX_VALUE)) 1.0f else Float.MAX_VALUE,
                                    false), fg0, nameSize, semiBold, null, 0L, null, 0L, 2, false, 1, 0, null, composer,
                                    1597440, 24960, 241576)
                            // Badge marking the current device.
                            if (isCurrent) {
                                composer.startReplaceGroup(-1406360956)
                                SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 6.0f))
                                val currentLabel = BundleKt.stringResource(R.string.account_current_device, composer)
                                // The badge is a pill clipped to a fully rounded shape, with
                                // accentSoft behind it and 7 dp horizontal and 2 dp vertical
                                // padding inside.
                                val badgeSize = BundleKt.getSp(9.5)
                                val accent = colors.accent
                                TextKt.Text_Nvy7gAk(currentLabel,
                                        SpacerKt.padding_VpY3zN4(ImageKt.background_bw27NRU(ClipKt.clip(companion,
                                        RoundedCornerShapeKt.RoundedCornerShape()), colors.accentSoft, rectangleShape), 7.0f,
                                        2.0f), accent, badgeSize, semiBold, null, 0L, null, 0L, 0, false, 0, 0, null,
                                        composer, 1597440, 0, 262056)
                            } else {
                                composer.startReplaceGroup(-1427431594)
                            }
                            // Closes the badge group, then end(true) closes the title row node.
                            composer.end(false)
                            composer.end(true)
                            val metaSize = BundleKt.getSp(10)
                            val fg3 = colors.fg3
                            val mono = NautilusFonts.mono
                            // The meta line uses the mono font at 10 sp and sits 3 dp below the
                            // title row.
                            TextKt.Text_Nvy7gAk(meta,
                                    SpacerKt.`padding_qDBjuR0$default`(companion, 0.0f, 3.0f, 0.0f, 0.0f, 13), fg3,
                                    metaSize, null, mono, 0L, null, 0L, 2, false, 1, 0, null, composer, 12607536, 24960,
                                    241512)
                            // Closes the text column node.
                            composer.end(true)
                            // Delete pill for every device except the current one.
                            if (!isCurrent) {
                                composer.startReplaceGroup(-1765576763)
                                SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 8.0f))
                                val touchTargetLine = InteractiveComponentSizeKt.MinimumInteractiveTopAlignmentLine
                                // Fixed 28 dp height with width wrapped to the label, clipped to a
                                // pill shape, filled with bg3 and outlined in line2.
                                val pillModifier = ImageKt.border_xT4_qwU(ImageKt.background_bw27NRU(ClipKt.clip(SizeKt.height_3ABfNKs(SizeKt.`wrapContentWidth$default`(),
                                        28.0f), RoundedCornerShapeKt.RoundedCornerShape()), colors.bg3, rectangleShape), 1.0f,
                                        colors.line2, RoundedCornerShapeKt.RoundedCornerShape())
                                // The delete callback captures this device and the pendingDelete
                                // state from f$3; it is rebuilt only when the device instance
                                // changes.
                                val deviceChanged = composer.changedInstance(device)
                                var onDelete = composer.rememberedValue()
                                if (deviceChanged || onDelete === empty) {
                                    onDelete = `LogsScreenKt$$ExternalSyntheticLambda7`(3, device, pendingDelete)
                                    composer.updateRememberedValue(onDelete)
                                }
                                // tappable attaches the delete callback, and 12 dp horizontal
                                // padding keeps the label off the pill edges.
                                val pillPadded = SpacerKt.`padding_VpY3zN4$default`(PrimitivesKt.tappable(1,
                                        composer, pillModifier, onDelete as Function0<*>, false), 12.0f, 0.0f, 2)
                                val pillPolicy = RowKt.rowMeasurePolicy(start, centerVertically, composer, 48)
                                val pillKeyHash = composer.compositeKeyHashCode.hashCode()
                                val pillLocals = composer.currentCompositionLocalScope()
                                val pillMaterialized = AbsoluteAlignment.materializeModifier(composer, pillPadded)
                                composer.startReusableNode()
                                if (composer.inserting) {
                                    composer.createNode()
                                } else {
                                    composer.useNode()
                                }
                                Updater.set_impl(composer, pillPolicy, setMeasurePolicy)
                                Updater.set_impl(composer, pillLocals, setResolvedCompositionLocals)
                                `ObjectListKt$$ExternalSyntheticOutline0`.m(pillKeyHash, composer, setCompositeKeyHash, composer)
                                Updater.set_impl(composer, pillMaterialized, setModifier)
                                val deleteLabel = BundleKt.stringResource(R.string.account_delete, composer)
                                val deleteSize = BundleKt.getSp(11)
                                val medium = FontWeight.Medium
                                TextKt.Text_Nvy7gAk(deleteLabel, null, colors.red, deleteSize, medium, null, 0L, null, 0L, 0,
                                        false, 0, 0, null, composer, 1597440, 0, 262058)
                                // Closes the pill's row node.
                                composer.end(true)
                            } else {
                                composer.startReplaceGroup(-1788207600)
                            }
                            // Ends the pill group, then end(true) closes the device row node
                            // opened at the top of the loop body.
                            composer.end(false)
                            composer.end(true)
                        }
                        // Closes the loaded-state replace group opened before the list.
                        composer.end(false)
                    } else {
                        // For a state outside the three known kinds, an empty group is recorded,
                        // the helper m() is called and invoke returns null instead of Unit.
                        composer.startReplaceGroup(858459149)
                        composer.end(false)
                        `ActivityLifecycleIntegration$$ExternalSyntheticLambda2`.m()
                        unit = null
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            1 -> {
                // Context menu item with a non-blank label.
                val labelFactory = capture0 as Function2<Any?, Any?, Any?>
                val content = capture2 as Function3<*, *, *, *>
                val onClick = capture3 as Function0<*>
                val menuColors = receiver as ContextMenuColors
                val composer = composerArg as GapComposer
                var flags = flagsArg as Int
                // When the caller has not marked whether the receiver changed, the composer is
                // asked and the answer is folded into flags before the skip check.
                if ((flags and 6) == 0) {
                    flags = flags or (if (composer.changed(menuColors)) 4 else 2)
                }
                if (composer.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
                    // The label is produced by calling the captured composable with this composer,
                    // so it can read string resources.
                    val label = labelFactory.invoke(composer, 0) as String
                    // A blank label stops composition with an IllegalStateException before any
                    // item is drawn.
                    if (label.isBlank()) {
                        androidx.compose.foundation.internal.InlineClassHelperKt.throwIllegalStateException("Label must not be blank")
                    }
                    val itemFlags = (flags shl 9) and 0x1c00
                    // The item is drawn by a shared composable given the label, true, the menu
                    // colors, the content lambda and the click callback, with change bits derived
                    // from flags.
                    ContextMenuPopupPositionProviderKt.`_lambda$_1571120048`.invoke(label, true, menuColors, content,
                            onClick, composer, itemFlags)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            2 -> {
                // Blinking cursor drawn over a focused text field with a collapsed selection.
                val cursorBrush = capture0 as SolidColor
                val textFieldState = capture1 as LegacyTextFieldState
                val value = capture2 as TextFieldValue
                val selection = value.selection
                val offsetMapping = capture3 as OffsetMapping
                val inner = receiver as Modifier
                val composer = composerArg as GapComposer
                // This branch has no skip check; it always runs and wraps all its work in one
                // replace group closed just before the return.
                composer.startReplaceGroup(-84507373)
                // The blink setting comes from the composition local; a new CursorAnimationState
                // is remembered whenever that setting changes.
                val blinkEnabled = composer.consume(CompositionLocalsKt.LocalCursorBlinkEnabled) as Boolean
                val blinkChanged = composer.changed(blinkEnabled)
                var rememberedState = composer.rememberedValue()
                if (blinkChanged || rememberedState === empty) {
                    rememberedState = CursorAnimationState(blinkEnabled)
                    composer.updateRememberedValue(rememberedState)
                }
                val cursorState = rememberedState as CursorAnimationState
                // 16L is the unspecified color.
                val hasBrush = cursorBrush.value != 16L
                // The cursor is drawn only when the window is focused, the field has focus, the
                // selection is collapsed and the brush color is specified; a selection of (3,3)
                // draws it, (2,5) does not.
                if ((composer.consume(CompositionLocalsKt.LocalWindowInfo) as LazyWindowInfo)
                        .isWindowFocused() && textFieldState.hasFocus && TextRange.getCollapsed_impl(selection)
                        && hasBrush) {
                    composer.startReplaceGroup(-707487962)
                    val text = value.annotatedString
                    val range = TextRange(selection)
                    val stateChanged = composer.changedInstance(cursorState)
                    var blinkEffect = composer.rememberedValue()
                    if (stateChanged || blinkEffect === empty) {
                        blinkEffect = `MagnifierNode$onAttach$1`(cursorState, null, 6)
                        composer.updateRememberedValue(blinkEffect)
                    }
                    // LaunchedEffect is keyed on the text and the selection, so any edit or cursor
                    // move restarts the blink effect.
                    Updater.LaunchedEffect(text, range, blinkEffect as Function2<*, *, *>, composer)
                    // Non-short-circuit or makes all five changed() calls run each pass, so each
                    // of them records its value; the draw lambda is rebuilt when any input
                    // differs.
                    val drawChanged = composer.changedInstance(cursorState) or composer.changedInstance(offsetMapping) or
                            composer.changed(value) or composer.changedInstance(textFieldState) or composer.changed(cursorBrush)
                    var drawCursor = composer.rememberedValue()
                    if (drawChanged || drawCursor === empty) {
                        val draw = `NautilusAppKt$$ExternalSyntheticLambda30`(cursorState,
                                offsetMapping, value, textFieldState, cursorBrush, 2)
                        composer.updateRememberedValue(draw)
                        drawCursor = draw
                    }
                    // The cursor is drawn over the field's content through drawWithContent on the
                    // receiver modifier.
                    modifier = ClipKt.drawWithContent(inner, drawCursor as Function1<*, *>)
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(-705473241)
                    composer.end(false)
                }
                composer.end(false)
                // Returns the wrapped modifier when the cursor applies, otherwise the plain empty
                // Modifier.
                return modifier
            }
            3 -> {
                // Tappable config row showing whether a YAML config is present.
                val onClick = capture1 as Function0<*>
                val colors = capture0 as NautilusColors
                val title = capture2 as String
                val configState = capture3 as State<*>
                val composer = composerArg as GapComposer
                val flags = flagsArg as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // The whole row is one tap target filling the width, with 14 dp padding
                    // applied inside the clickable area.
                    val rowModifier = SpacerKt.padding_3ABfNKs(PrimitivesKt.tappable(1, composer,
                            SizeKt.fillMaxWidth(modifier, 1.0f), onClick, false), 14.0f)
                    val centerVertically = `Alignment$Companion`.CenterVertically
                    val rowPolicy = RowKt.rowMeasurePolicy(SpacerKt.Start_2, centerVertically, composer, 48)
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
                    Updater.set_impl(composer, rowLocals, setResolvedCompositionLocals)
                    Updater.set_impl(composer, rowKeyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, rowMaterialized, setModifier)
                    // Weight with fill makes the title take all width not used by the status text,
                    // pushing the status to the end.
                    val titleWeight = LayoutWeightElement(1.0f, true)
                    val titleSize = BundleKt.getSp(13)
                    val medium = FontWeight.Medium
                    TextKt.Text_Nvy7gAk(title, titleWeight, colors.fg0, titleSize, medium, null, 0L, null, 0L, 0, false, 0, 0,
                            null, composer, 1597440, 0, 262056)
                    val status: String
                    // No config value shows the empty-config string; any non-null value shows the
                    // literal "YAML".
                    if (configState.value == null) {
                        status = `Breadcrumb$$ExternalSyntheticOutline0`.m(composer, -1813365054,
                                R.string.debug_config_empty, composer, false)
                    } else {
                        composer.startReplaceGroup(-1813269977)
                        composer.end(false)
                        status = "YAML"
                    }
                    val statusSize = BundleKt.getSp(11)
                    TextKt.Text_Nvy7gAk(status, null, colors.fg3, statusSize, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                            composer, 24576, 0, 262122)
                    // Closes the row node.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            4 -> {
                // Section label with the selected / filtered routing counts.
                val queryState = capture0 as State<*>
                val selectedState = capture1 as State<*>
                val filteredState = capture2 as State<*>
                val allState = capture3 as State<*>
                val composer = composerArg as GapComposer
                val flags = flagsArg as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val label: String
                    // The query is cast to a non-null String, so a null query would throw here. A
                    // blank query shows only the selected count, for example 3.
                    if ((queryState.value as String).isBlank()) {
                        composer.startReplaceGroup(1254515150)
                        label = BundleKt.stringResource(R.string.routing_count_selected_fmt,
                                arrayOf<Any?>(Integer.valueOf((selectedState.value as Set<*>).size)), composer)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1254633012)
                        // A non-blank query shows filtered, total and selected counts; "dns"
                        // matching 4 of 20 entries with 3 selected passes (4, 20, 3) to the
                        // format.
                        label = BundleKt.stringResource(R.string.routing_count_filtered_fmt,
                                arrayOf<Any?>(Integer.valueOf((filteredState.value as List<*>).size),
                                Integer.valueOf((allState.value as List<*>).size),
                                Integer.valueOf((selectedState.value as Set<*>).size)), composer)
                        composer.end(false)
                    }
                    // The chosen text is drawn by the shared section label composable.
                    PrimitivesKt.SectionLabel(label, null, composer, 0, 2)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                // Search field for the provider rules, with a clear button.
                val colors = capture0 as NautilusColors
                val model = capture1 as ProvidersViewModel
                val keyboard = capture2 as SoftwareKeyboardController?
                val queryState = capture3 as State<*>
                val composer = composerArg as GapComposer
                val flags = flagsArg as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // Order matters: 16 dp side and 10 dp bottom padding form an outer margin
                    // outside the clip, background and border, while the final 12/10 dp padding
                    // spaces the contents inside the border.
                    val fieldModifier = SpacerKt.padding_VpY3zN4(ImageKt.border_xT4_qwU(ImageKt.background_bw27NRU(ClipKt.clip(SpacerKt.`padding_qDBjuR0$default`(SpacerKt.`padding_VpY3zN4$default`(SizeKt.fillMaxWidth(modifier,
                            1.0f), 16.0f, 0.0f, 2), 0.0f, 0.0f, 0.0f, 10.0f, 7),
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(12.0f)), colors.bg3,
                            ColorKt.RectangleShape), 1.0f, colors.line1,
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(12.0f)), 12.0f, 10.0f)
                    val centerVertically = `Alignment$Companion`.CenterVertically
                    val rowPolicy = RowKt.rowMeasurePolicy(SpacerKt.Start_2, centerVertically, composer, 48)
                    val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val rowMaterialized = AbsoluteAlignment.materializeModifier(composer, fieldModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocals, setResolvedCompositionLocals)
                    Updater.set_impl(composer, rowKeyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, rowMaterialized, setModifier)
                    val searchIcon = XIcons.`search$delegate`.value as ImageVector
                    val fg3 = colors.fg3
                    IconKt.Icon_ww6aTOc_2(searchIcon, null, SizeKt.size_3ABfNKs(modifier, 14.0f), fg3, composer, 432, 0)
                    SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(modifier, 8.0f))
                    // The field shows whatever queryState holds; typed text reaches the model only
                    // through the change callback below.
                    val query = queryState.value as String?
                    val modelChanged = composer.changedInstance(model)
                    var onQueryChange = composer.rememberedValue()
                    if (modelChanged || onQueryChange === empty) {
                        // The change callback is a reference to
                        // ProvidersViewModel.setRulesQuery(String), remembered per model instance
                        // so each keystroke passes the new text to that method.
                        onQueryChange = `JobKt__JobKt$invokeOnCompletion$1`(1, model, ProvidersViewModel::class.java,
                                "setRulesQuery", "setRulesQuery(Ljava/lang/String;)V", 0, 0, 21)
                        composer.updateRememberedValue(onQueryChange)
                    }
                    val queryChangeRef = onQueryChange as FunctionReferenceImpl
                    val options = KeyboardOptions(0, 3, 119)
                    val keyboardChanged = composer.changed(keyboard)
                    var onSearch = composer.rememberedValue()
                    if (keyboardChanged || onSearch === empty) {
                        // The keyboard-action callback captures the keyboard controller, which may
                        // be null, and is rebuilt when that controller changes.
                        onSearch = `AbstractMap$$ExternalSyntheticLambda0`(24, keyboard)
                        composer.updateRememberedValue(onSearch)
                    }
                    val onSearchAction = onSearch as Function1<*, *>
                    val actions = KeyboardActions(onSearchAction, 47)
                    // Text is fg0 at 12 sp; the cursor brush uses the accent color.
                    val style = TextStyle(colors.fg0, BundleKt.getSp(12), null, null, 0L, 0, 0L, null,
                            null, 16777212)
                    val cursorBrush = SolidColor(colors.accent)
                    val fieldWeight = LayoutWeightElement(1.0f, true)
                    // The decoration is a remembered composable lambda built from the colors and
                    // queryState; the field takes the row width between the search icon and the
                    // clear button.
                    BasicTextFieldKt.BasicTextField(query, queryChangeRef as Function1<*, *>, fieldWeight, false, style, options,
                            actions, true, 0, 0, null, null, cursorBrush,
                            Expect_jvmKt.rememberComposableLambda(-1856731632,
                            `RoutingScreenKt$$ExternalSyntheticLambda6`(colors, queryState, 2), composer), composer,
                            102236160, 196608, 15896)
                    // The clear button appears only for a non-empty query, so "a" shows it and ""
                    // hides it; a null query would throw on this cast.
                    if ((queryState.value as String).length > 0) {
                        composer.startReplaceGroup(-442114529)
                        val clearIcon = XIcons.getX()
                        val clearLabel = BundleKt.stringResource(R.string.sub_rules_clear, composer)
                        val clearTint = colors.fg3
                        val touchTargetLine = InteractiveComponentSizeKt.MinimumInteractiveTopAlignmentLine
                        // MinimumInteractiveModifier keeps the tap area at the minimum touch size
                        // while the icon is drawn at 14 dp.
                        val clearModifier = SizeKt.size_3ABfNKs(MinimumInteractiveModifier.INSTANCE, 14.0f)
                        val clearChanged = composer.changedInstance(model)
                        var onClear = composer.rememberedValue()
                        if (clearChanged || onClear === empty) {
                            // The clear callback captures the model and is rebuilt only when the
                            // model instance changes.
                            onClear = `Handshake$Companion$$ExternalSyntheticLambda0`(22, model)
                            composer.updateRememberedValue(onClear)
                        }
                        IconKt.Icon_ww6aTOc_2(clearIcon, clearLabel,
                                PrimitivesKt.tappable(1, composer, clearModifier, onClear as Function0<*>, false), clearTint,
                                composer, 0, 0)
                    } else {
                        composer.startReplaceGroup(-449818091)
                    }
                    // Ends the clear button group, then end(true) closes the search row node.
                    composer.end(false)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }

    /**
     * General constructor: the caller sets the branch number directly, and the four values are
     * stored in f$0..f$3 in argument order.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, classId: Int) {
        `$r8$classId` = classId
        `f$0` = first
        `f$1` = second
        `f$2` = third
        `f$3` = fourth
    }

    constructor(function: Function2<*, *, *>, scope: ContextMenuScope, function1: Function3<*, *, *, *>,
            function2: Function0<*>) {
        // Always selects branch 1, which reads the label composable from f$0, the content from f$2
        // and the click callback from f$3.
        `$r8$classId` = 1
        `f$0` = function
        `f$1` = scope
        `f$2` = function1
        `f$3` = function2
    }
}
