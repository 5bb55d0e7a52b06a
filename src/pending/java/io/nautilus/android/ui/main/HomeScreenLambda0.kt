/*
 * Renders one of four Compose content blocks and emits their layout nodes directly through the
 * GapComposer; the integer id fixed at construction picks the block. Each branch casts first and
 * second to the types it expects, so the id and the objects must match. Id 0 takes an
 * AndroidUiState and a MutableState of DashboardStats, 1 a ClipboardManager and a String, 2 a
 * LogViewModel and a MutableState of LogsUiState, and any other id a String and a State of
 * ConfigMeta. Each row is built the same way: make the modifier and measure policy, start or reuse
 * a node, write its properties through Updater, emit the children, then close it with end(true).
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda0`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.InteractiveComponentSizeKt
import androidx.compose.material3.MinimumInteractiveModifier
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.core.os.BundleKt
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.components.fmtSpeed
import io.nautilus.android.ui.components.tappable
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.ConfigMeta
import io.nautilus.android.viewmodel.DashboardStats
import io.nautilus.android.viewmodel.LogViewModel
import io.nautilus.android.viewmodel.LogsUiState
import kotlin.jvm.functions.Function3
import org.xflash.android.R

// Shared content lambdas for the home, logs and subscription screens, selected by classId.
public class HomeScreenLambda0 private constructor(
    private val classId: Int,
    private val first: Any?,
    private val colors: NautilusColors,
    private val second: Any?,
) : Function3<Any, GapComposer, Int, Unit> {
    /**
     * Runs the branch for classId. Each branch first calls shouldExecute with bit 0 of changed and
     * with whether changed masked by 0x11 differs from 16; when shouldExecute says no,
     * skipToGroupEnd keeps the previous output. For example, changed = 16 masks to 16 and gives
     * false, while changed = 17 masks to 17 and gives true.
     */
    override fun invoke(scope: Any, composer: GapComposer, changed: Int) {
        // rememberedValue returns this sentinel when the current slot holds nothing yet, so
        // comparing against it detects the first composition of a cached callback.
        val emptyValue = Composer.Companion.Empty
        val rectangleShape = ColorKt.RectangleShape
        // These are the node setters handed to Updater.set_impl. Each emitted node gets its
        // measure policy, composition locals and key hash, then reconcile_impl runs, and only then
        // is the modifier set.
        val setModifier = ComposeUiNode.Companion.SetModifier
        val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
        val setCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
        val companion = Modifier.Companion
        // Any classId other than 0, 1 or 2 falls through to the else branch.
        when (this.classId) {
            0 -> {
                // These casts hold only for objects built by the AndroidUiState constructor, which
                // stores id 0; a mismatched pair throws ClassCastException.
                val uiState = this.first as AndroidUiState
                val stats = this.second as MutableState<*>
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val modifier = SizeKt.fillMaxWidth(companion, 1.0f)
                    // The row uses top alignment, and the three metric columns below are its
                    // children.
                    val measurePolicy = RowKt.rowMeasurePolicy(SpacerKt.Start_2, Alignment.Companion.Top, composer, 48)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localScope = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    // The node must be created on first composition or reused on recomposition
                    // before Updater can write to it; the end(true) after the third metric column
                    // closes it.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localScope, setCompositionLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)

                    // The weights 1.2, 1.0 and 0.65 add up to 2.85, so download gets about 42% of
                    // the row width, upload about 35% and connections about 23%.
                    `MetricColumn-yWKOrZg`(
                        accent = this.colors.accent,
                        label = BundleKt.stringResource(R.string.home_metric_down, composer),
                        value = fmtSpeed((stats.value as DashboardStats).dl),
                        modifier = RowScopeInstance.`weight$default`(1.2f),
                        isHero = true,
                        composer = composer,
                        changed = 24576,
                        mask0 = 0,
                    )
                    `MetricColumn-yWKOrZg`(
                        accent = this.colors.cyan,
                        label = BundleKt.stringResource(R.string.home_metric_up, composer),
                        value = fmtSpeed((stats.value as DashboardStats).ul),
                        modifier = RowScopeInstance.`weight$default`(1.0f),
                        isHero = false,
                        composer = composer,
                        changed = 0,
                        mask0 = 16,
                    )
                    // The connection count from DashboardStats is shown only while
                    // uiState.connected is true; otherwise the column shows 0.
                    `MetricColumn-yWKOrZg`(
                        accent = this.colors.fg3,
                        label = BundleKt.stringResource(R.string.home_metric_conns, composer),
                        value = (if (uiState.connected) (stats.value as DashboardStats).conns else 0).toString(),
                        modifier = RowScopeInstance.`weight$default`(0.65f),
                        isHero = false,
                        composer = composer,
                        changed = 0,
                        mask0 = 16,
                    )
                    composer.end(true)
                    // The spacer and chart come after the row is closed, so they are siblings of
                    // the row in the caller's scope rather than children of the row.
                    SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 10.0f))
                    val history = (stats.value as DashboardStats).history
                    val connected = uiState.connected
                    // The chart is idle only when it is neither connected nor connecting. For
                    // example, connected = false and connecting = true give active = false and
                    // isIdle = false.
                    `MobileChart-hGBTI10`(
                        rates = history,
                        active = connected,
                        modifier = null,
                        isIdle = !connected && !uiState.connecting,
                        composer = composer,
                        changed = 3072,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                // These casts hold only for objects built with id 1 through the generic
                // constructor.
                val clipboard = this.first as ClipboardManager
                val text = this.second as String
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val modifier = SizeKt.fillMaxWidth(companion, 1.0f)
                    // The callback is rebuilt when the clipboard instance or the text changes, so
                    // the cached one always closes over the current pair. On first composition
                    // rememberedValue returns emptyValue, which forces the callback to be created.
                    val invalid = composer.changedInstance(clipboard) or composer.changed(text)
                    var onCopy = composer.rememberedValue()
                    if (invalid || onCopy === emptyValue) {
                        onCopy = LogsScreenLambda7(8, clipboard, text)
                        composer.updateRememberedValue(onCopy)
                    }
                    // tappable wraps the full-width modifier before the 14dp padding is added, so
                    // the padded area is also inside the tappable region.
                    val rowModifier = SpacerKt.padding_3ABfNKs(tappable(modifier, false, onCopy as () -> Unit, composer, 1), 14.0f)
                    val measurePolicy = RowKt.rowMeasurePolicy(SpacerKt.Start_2, Alignment.Companion.Top, composer, 0)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localScope = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localScope, setCompositionLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    // The copy icon, an 8dp gap and the label all use the accent color.
                    IconKt.Icon_ww6aTOc_2(XIcons.copy, null, null, this.colors.accent, composer, 48, 4)
                    SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 8.0f))
                    TextKt.Text_Nvy7gAk(
                        BundleKt.stringResource(R.string.debug_copy_all, composer), null, this.colors.accent, 0L,
                        null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262138,
                    )
                    // Closes the row node that was opened for the copy action.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                // These casts hold only for objects built by the LogViewModel constructor, which
                // stores id 2.
                val model = this.first as LogViewModel
                val logsState = this.second as MutableState<*>
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Gives the row full width, 16dp horizontal padding and 12dp bottom padding.
                    val modifier = SpacerKt.`padding_qDBjuR0$default`(
                        SpacerKt.`padding_VpY3zN4$default`(SizeKt.fillMaxWidth(companion, 1.0f), 16.0f, 0.0f, 2),
                        0.0f, 0.0f, 0.0f, 12.0f, 7,
                    )
                    // Adjacent chips in the row are spaced 8dp apart.
                    val measurePolicy = RowKt.rowMeasurePolicy(
                        Arrangement.SpacedAligned(8.0f, `Arrangement$$ExternalSyntheticLambda0`(0)),
                        Alignment.Companion.Top, composer, 6,
                    )
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localScope = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, measurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, localScope, setCompositionLocals)
                    Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, setModifier)
                    // All chips sit in one replace group, which the end(false) after the loop
                    // closes. Inside it, each chip's remembered callback and node are matched by
                    // position, so the order of LogFilters decides which slots a chip reuses.
                    composer.startReplaceGroup(-844295509)
                    for (filter in LogFilters) {
                        val level = filter.first
                        val labelRes = filter.second
                        // A chip is selected when its level equals LogsUiState.level; if no filter
                        // level matches, no chip is highlighted.
                        val selected = (logsState.value as LogsUiState).level == level
                        val topAlignmentLine = InteractiveComponentSizeKt.MinimumInteractiveTopAlignmentLine
                        // The chip is at least the minimum interactive size and at least 34dp
                        // tall. It is clipped to a rounded shape so that its background and border
                        // follow the corners.
                        val clipped = ClipKt.clip(
                            SizeKt.`heightIn_VpY3zN4$default`(MinimumInteractiveModifier, 34.0f, 0.0f, 2),
                            RoundedCornerShapeKt.RoundedCornerShape(),
                        )
                        // A selected chip gets the accentSoft fill and an accent border; the
                        // others get bg3 with a line2 border.
                        val background = if (selected) this.colors.accentSoft else this.colors.bg3
                        val bordered = ImageKt.border_xT4_qwU(
                            ImageKt.background_bw27NRU(clipped, background, rectangleShape),
                            1.0f,
                            if (selected) this.colors.accent else this.colors.line2,
                            RoundedCornerShapeKt.RoundedCornerShape(),
                        )
                        // Each chip's callback is cached per slot and rebuilt when the model
                        // instance or this chip's level changes.
                        val invalid = composer.changedInstance(model) or composer.changed(level)
                        var onSelect = composer.rememberedValue()
                        if (invalid || onSelect === emptyValue) {
                            onSelect = LogsScreenLambda7(0, model, level)
                            composer.updateRememberedValue(onSelect)
                        }
                        // The 12dp horizontal padding is added after tappable, so it stays inside
                        // the touch area.
                        val chipModifier = SpacerKt.`padding_VpY3zN4$default`(
                            tappable(bordered, false, onSelect as () -> Unit, composer, 1), 12.0f, 0.0f, 2,
                        )
                        // An inner row holds the chip's content, centered vertically.
                        val chipPolicy = RowKt.rowMeasurePolicy(SpacerKt.Start_2, Alignment.Companion.CenterVertically, composer, 48)
                        val chipKeyHash = composer.compositeKeyHashCode.hashCode()
                        val chipLocalScope = composer.currentCompositionLocalScope()
                        val chipMaterialized = AbsoluteAlignment.materializeModifier(composer, chipModifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode()
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, chipPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, chipLocalScope, setCompositionLocals)
                        Updater.set_impl(composer, chipKeyHash, setCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, chipMaterialized, setModifier)
                        // The two branches open groups with different keys, so toggling selection
                        // replaces the check icon and its 5dp spacer as a unit. The end(false)
                        // that follows closes whichever group was started.
                        if (selected) {
                            composer.startReplaceGroup(-789940238)
                            IconKt.Icon_ww6aTOc_2(
                                XIcons.check,
                                null,
                                SizeKt.height_3ABfNKs(SizeKt.width_3ABfNKs(companion, 11.0f), 11.0f),
                                this.colors.accent,
                                composer,
                                432,
                                0,
                            )
                            SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 5.0f))
                        } else {
                            composer.startReplaceGroup(-798192624)
                        }
                        composer.end(false)
                        val label = BundleKt.stringResource(labelRes, composer)
                        // Labels are 11.5sp. A selected chip uses SemiBold in the accent color;
                        // the others use Medium in fg2.
                        val fontSize = BundleKt.getSp(11.5)
                        val weight = if (selected) FontWeight.SemiBold else FontWeight.Medium
                        TextKt.Text_Nvy7gAk(
                            label, null, if (selected) this.colors.accent else this.colors.fg2, fontSize, weight,
                            null, 0L, null, 0L, 0, false, 0, 0, null, composer, 24576, 0, 262058,
                        )
                        // Closes this chip's node before the next filter is emitted.
                        composer.end(true)
                    }
                    // Closes the replace group around the loop, and the next end(true) closes the
                    // outer row node.
                    composer.end(false)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // These casts hold only for objects built by the generic constructor with an id
                // outside 0 to 2. first is the last-sync text, shown as given.
                val lastSync = this.first as String
                val configMeta = this.second as State<*>
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val formatLabel = BundleKt.stringResource(R.string.sub_meta_format, composer)
                    // The format value is the literal YAML, whatever configMeta holds.
                    val formatRow = Pair(formatLabel, "YAML")
                    val sizeLabel = BundleKt.stringResource(R.string.sub_meta_size, composer)
                    // Size and fingerprint each read configMeta.value and fall back to an em dash
                    // when it is null; a null value yields the rows (size, —) and (fingerprint,
                    // —).
                    val sizeMeta = configMeta.value as ConfigMeta?
                    val sizeValue = if (sizeMeta != null) sizeMeta.sizeLabel else "\u2014"
                    val sizeRow = Pair(sizeLabel, sizeValue)
                    val fingerprintLabel = BundleKt.stringResource(R.string.sub_meta_fingerprint, composer)
                    val fingerprintMeta = configMeta.value as ConfigMeta?
                    val fingerprintValue = if (fingerprintMeta != null) fingerprintMeta.sha8 else "\u2014"
                    // The rows are shown in the order format, size, fingerprint, last sync.
                    val rows = listOf(
                        formatRow,
                        sizeRow,
                        Pair(fingerprintLabel, fingerprintValue),
                        Pair(BundleKt.stringResource(R.string.sub_meta_last_sync, composer), lastSync),
                    )
                    rows.forEachIndexed { index, row ->
                        val label = row.first
                        val value = row.second
                        // Divider line between rows
                        if (index > 0) {
                            composer.startReplaceGroup(-1275034028)
                            // The divider is a full-width box 1dp high, filled with line1.
                            BoxKt.Box(
                                ImageKt.background_bw27NRU(
                                    SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 1.0f),
                                    this.colors.line1,
                                    rectangleShape,
                                ),
                                composer,
                                0,
                            )
                        } else {
                            // The first row opens an empty group under another key, so each
                            // iteration opens and closes exactly one group before its row node.
                            // This keeps the slot layout the same whichever branch runs.
                            composer.startReplaceGroup(-1289754719)
                        }
                        composer.end(false)
                        // The row has 14dp horizontal and 11dp vertical padding; SpaceBetween
                        // pushes the label and the value to opposite ends.
                        val rowModifier = SpacerKt.padding_VpY3zN4(SizeKt.fillMaxWidth(companion, 1.0f), 14.0f, 11.0f)
                        val rowPolicy = RowKt.rowMeasurePolicy(SpacerKt.SpaceBetween, Alignment.Companion.CenterVertically, composer, 54)
                        val keyHash = composer.compositeKeyHashCode.hashCode()
                        val localScope = composer.currentCompositionLocalScope()
                        val materialized = AbsoluteAlignment.materializeModifier(composer, rowModifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode()
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, localScope, setCompositionLocals)
                        Updater.set_impl(composer, keyHash, setCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, materialized, setModifier)
                        // The label is 12.5sp in fg1, and the value below is 11sp in the monospace
                        // font in fg2.
                        val labelSize = BundleKt.getSp(12.5)
                        TextKt.Text_Nvy7gAk(
                            label, null, this.colors.fg1, labelSize, null, null, 0L, null, 0L, 0, false, 0, 0,
                            null, composer, 24576, 0, 262122,
                        )
                        val valueSize = BundleKt.getSp(11)
                        TextKt.Text_Nvy7gAk(
                            value, null, this.colors.fg2, valueSize, null, NautilusFonts.mono, 0L,
                            TextAlign(6), 0L, 0, false, 0, 0, null, composer, 12607488, 0, 260970,
                        )
                        // Closes this metadata row's node before the next row.
                        composer.end(true)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }

    /**
     * Builds the id 0 metrics block, storing the state as first and the stats as second.
     */
    public constructor(state: AndroidUiState, colors: NautilusColors, stats: MutableState<DashboardStats>) :
        this(0, state, colors, stats)

    /**
     * Builds the id 2 filter chip row, storing model as first and state as second.
     */
    public constructor(colors: NautilusColors, model: LogViewModel, state: MutableState<LogsUiState>) :
        this(2, model, colors, state)

    /**
     * Generic form used for id 1 and for the else branch. classId comes last here but first in the
     * primary constructor.
     */
    public constructor(first: Any?, second: Any?, colors: NautilusColors, classId: Int) :
        this(classId, first, colors, second)
}
