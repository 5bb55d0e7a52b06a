/*
 * Draws two pieces of Compose UI from one function object. One is the node list header: a title, a
 * node count and a spinning test-all button. The other is the subscription sync card: last sync
 * time, a sync-now button and an auto-sync interval picker. Each constructor stores which piece to
 * draw in classId and puts its arguments into the shared fields. invoke casts them back by that id
 * when Compose passes a scope, a composer and change flags. Both branches open each layout node,
 * set its measure policy, locals, key hash and modifier, emit its children and close it, with
 * button taps going through remembered callbacks tied to the view model.
 */
package io.nautilus.android.ui.main

import androidx.collection.`ObjectListKt$$ExternalSyntheticOutline0`
import androidx.compose.animation.core.ArcSplineKt
import androidx.compose.animation.core.EasingKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda0`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.InteractiveComponentSizeKt
import androidx.compose.material3.MinimumInteractiveModifier
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.core.os.BundleKt
import io.nautilus.android.ui.components.PrimitivesKt
import io.nautilus.android.ui.components.XIcons
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.viewmodel.NodesUiState
import io.nautilus.android.viewmodel.NodesViewModel
import io.nautilus.android.viewmodel.SubscriptionSyncViewModel
import io.sentry.`Breadcrumb$$ExternalSyntheticOutline0`
import kotlin.collections.`AbstractMap$$ExternalSyntheticLambda0`
import org.xflash.android.R

/**
 * Implements Function3 so it can be passed where a composable content lambda taking a scope, a
 * composer and an Int of change flags is expected; the scope argument is never read and the result
 * is always Unit.
 */
class NodesScreenLambda5 : Function3<Any?, Any?, Any?, Any> {
    /**
     * Picks the branch in invoke: 0 for the nodes header, 1 for the sync card; it is fixed by
     * whichever constructor ran, so the casts in invoke always match the stored field types.
     */
    @JvmField val classId: Int
    @JvmField val colors: NautilusColors
    /**
     * Holds different things per branch: the NodesUiState.Ready (possibly null) for branch 0, the
     * SubscriptionSyncViewModel for branch 1; items and owner are reused the same way, so their
     * meaning depends entirely on classId.
     */
    @JvmField val state: Any?
    @JvmField val items: Any?
    @JvmField val active: Boolean
    /**
     * Branch 0 keeps the NodesViewModel here, branch 1 the selected interval key string.
     */
    @JvmField val owner: Any?

    constructor(
        colors: NautilusColors,
        ready: NodesUiState.Ready?,
        filtered: List<*>,
        testing: Boolean,
        model: NodesViewModel,
    ) {
        // The filtered list may be shorter than the full set, which is why ready (for its total)
        // and filtered are both kept.
        classId = 0
        this.colors = colors
        state = ready
        items = filtered
        active = testing
        owner = model
    }

    constructor(
        colors: NautilusColors,
        syncing: Boolean,
        model: SubscriptionSyncViewModel,
        lastSyncText: String,
        selectedInterval: String,
    ) {
        // The syncing flag goes into active, the same field branch 0 uses for testing, so z in
        // invoke means 'work in progress' for either branch.
        classId = 1
        this.colors = colors
        active = syncing
        state = model
        items = lastSyncText
        owner = selectedInterval
    }

    /**
     * Each call must leave the composer's group and node nesting balanced: every node opened with
     * startReusableNode is closed with end(true) before returning, and the skip path jumps to the
     * group end instead.
     */
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any {
        // These companion values are read once up front and reused by every node emitted below.
        val rectangleShape = ColorKt.RectangleShape
        val setModifier = ComposeUiNode.Companion.SetModifier
        val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
        val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
        val empty = Composer.Companion.Empty
        // z drives every busy-state choice below: the icon spin, button background and border,
        // tint and label text.
        val z: Boolean = active
        when (classId) {
            0 -> {
                // Nodes header: title, node count and the "test all" button.
                val ready = state as NodesUiState.Ready?
                val list = items as List<*>
                val model = owner as NodesViewModel
                val composer = composerArg as GapComposer
                val flags = changedArg as Int
                // Unless the caller says nothing changed (flags masked with 0x11 equal to 16, e.g.
                // flags 16), the body runs; otherwise shouldExecute may let the whole header be
                // skipped via skipToGroupEnd.
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val companion = Modifier.Companion
                    val modifier = SpacerKt.padding_qDBjuR0(
                        SizeKt.fillMaxWidth(companion, 1.0f),
                        20.0f,
                        16.0f,
                        20.0f,
                        14.0f,
                    )
                    val vertical = Alignment.Companion.CenterVertically
                    // The outer row spaces its children 10 dp apart and centres them vertically
                    // inside 20/16/20/14 dp padding.
                    val rowMeasurePolicy = RowKt.rowMeasurePolicy(
                        Arrangement.SpacedAligned(10.0f, `Arrangement$$ExternalSyntheticLambda0`(0)),
                        vertical,
                        composer,
                        54,
                    )
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val currentCompositionLocalScope = composer.currentCompositionLocalScope()
                    val materializeModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                    // Node setup order matters: the node is created on first composition or reused
                    // on recomposition, then measure policy, composition locals, key hash and
                    // finally the materialized modifier are written into it.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, currentCompositionLocalScope, setLocals)
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializeModifier, setModifier)
                    val stringResource = BundleKt.stringResource(R.string.nodes_title, composer)
                    val titleSize = BundleKt.getSp(22)
                    val weight = FontWeight.Bold
                    val fg0 = colors.fg0
                    val fg1 = colors.fg1
                    val accent = colors.accent
                    TextKt.Text_Nvy7gAk(
                        stringResource, null, fg0, titleSize, weight, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composer, 1597440, 0, 262058,
                    )
                    // Without a Ready state there is no overall total, so the visible list size
                    // stands in and the filtered wording can never be chosen.
                    val total: Int = if (ready != null) ready.total else list.size
                    val countText: String
                    // When filtering hides nodes the text shows both numbers, e.g. 5 visible of 12
                    // gives arguments (5, 12) with the plural picked by 12; otherwise only the
                    // total is shown. Each case sits in its own replace group so switching between
                    // them replaces rather than mismatches state.
                    if (list.size != total) {
                        composer.startReplaceGroup(-93842648)
                        countText = BundleKt.pluralStringResource(
                            R.plurals.nodes_count_filtered,
                            total,
                            arrayOf<Any>(list.size, total),
                            composer,
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-93688547)
                        countText = BundleKt.pluralStringResource(
                            R.plurals.nodes_count,
                            total,
                            arrayOf<Any>(total),
                            composer,
                        )
                        composer.end(false)
                    }
                    val countSize = BundleKt.getSp(11)
                    TextKt.Text_Nvy7gAk(
                        countText, null, colors.fg3, countSize, null, NautilusFonts.mono, 0L, null, 0L, 0, false,
                        0, 0, null, composer, 12607488, 0, 261994,
                    )
                    // Weight 1 with fill takes all width left in the row, pushing the test button
                    // to the far end.
                    SpacerKt.Spacer(composer, LayoutWeightElement(1.0f, true))
                    // One full turn every 700 ms, linear and repeating forever. It is set up in
                    // both states so the sequence of composable calls never depends on z.
                    val rotation = ArcSplineKt.animateFloat(
                        ArcSplineKt.rememberInfiniteTransition("boltSpin", composer, 0),
                        0.0f,
                        360.0f,
                        ArcSplineKt.`infiniteRepeatable_9IiC70o$default`(
                            ArcSplineKt.`tween$default`(700, 2, EasingKt.LinearEasing),
                            null,
                            6,
                        ),
                        "boltRotate",
                        composer,
                        29112,
                        0,
                    )
                    // Reading the animated value only while active means the running animation
                    // does not invalidate this scope when idle, and the icon rests at 0 degrees.
                    val angle = if (z) (rotation.`value$delegate`.value as Number).toFloat() else 0.0f
                    InteractiveComponentSizeKt.MinimumInteractiveTopAlignmentLine
                    // The button is at least 36 dp tall, clipped to a rounded shape, and filled
                    // and bordered by state: accentSoft fill with an accent border while testing,
                    // surfaceInset fill with a line2 border otherwise.
                    val buttonModifier = ImageKt.border_xT4_qwU(
                        ImageKt.background_bw27NRU(
                            ClipKt.clip(
                                SizeKt.`heightIn_VpY3zN4$default`(MinimumInteractiveModifier.INSTANCE, 36.0f, 0.0f, 2),
                                RoundedCornerShapeKt.RoundedCornerShape(),
                            ),
                            if (z) colors.accentSoft else colors.surfaceInset,
                            rectangleShape,
                        ),
                        1.0f,
                        if (z) accent else colors.line2,
                        RoundedCornerShapeKt.RoundedCornerShape(),
                    )
                    // The click callback is rebuilt only when the model instance changes or
                    // nothing is remembered yet (the Empty sentinel), so recompositions keep the
                    // same callback object.
                    val changedInstance = composer.changedInstance(model)
                    var onClick = composer.rememberedValue()
                    if (changedInstance || onClick === empty) {
                        onClick = NodesScreenLambda21(model, 0)
                        composer.updateRememberedValue(onClick)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val tappableModifier = SpacerKt.`padding_VpY3zN4$default`(
                        PrimitivesKt.tappable(1, composer, buttonModifier, onClick as Function0<Unit>, false),
                        14.0f,
                        0.0f,
                        2,
                    )
                    // The button content is a start-aligned row holding the rotating bolt, a 6 dp
                    // gap and the label.
                    val buttonMeasurePolicy = RowKt.rowMeasurePolicy(SpacerKt.Start_2, vertical, composer, 48)
                    val buttonHashCode = composer.compositeKeyHashCode.hashCode()
                    val buttonLocals = composer.currentCompositionLocalScope()
                    val buttonMaterialized = AbsoluteAlignment.materializeModifier(composer, tappableModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, buttonMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, buttonLocals, setLocals)
                    `ObjectListKt$$ExternalSyntheticOutline0`.m(buttonHashCode, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, buttonMaterialized, setModifier)
                    val bolt = XIcons.`bolt$delegate`.value as ImageVector
                    val tint = if (z) accent else fg1
                    IconKt.Icon_ww6aTOc_2(
                        bolt,
                        null,
                        ClipKt.rotate(SizeKt.size_3ABfNKs(companion, 13.0f), angle),
                        tint,
                        composer,
                        48,
                        0,
                    )
                    SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 6.0f))
                    val groupKey: Int
                    val labelRes: Int
                    // The label text and the group key are chosen together from z, so each label
                    // lives in its own group: nodes_testing while testing, nodes_test_all
                    // otherwise.
                    if (z) {
                        groupKey = 445063332
                        labelRes = R.string.nodes_testing
                    } else {
                        groupKey = 445186371
                        labelRes = R.string.nodes_test_all
                    }
                    TextKt.Text_Nvy7gAk(
                        `Breadcrumb$$ExternalSyntheticOutline0`.m(composer, groupKey, labelRes, composer, false),
                        null, if (z) accent else fg1, BundleKt.getSp(12.5), null, null, 0L, null, 0L, 0, false, 0, 0,
                        null, composer, 24576, 0, 262122,
                    )
                    // The first end(true) closes the button row, the second closes the header row
                    // opened earlier; the order mirrors the two startReusableNode calls.
                    composer.end(true)
                    composer.end(true)
                } else {
                    // Skipped frames keep the previously emitted header unchanged.
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            else -> {
                // Subscription sync card: last sync, "sync now" button and the auto-sync interval picker.
                val model = state as SubscriptionSyncViewModel
                val lastSyncText = items as String
                val selectedInterval = owner as String
                val composer = composerArg as GapComposer
                val flags = changedArg as Int
                // The casts below require every option to be a Pair whose first is compared with
                // the interval key and whose second is a string resource id.
                val options: List<*> = SyncIntervalOptions
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val companion = Modifier.Companion
                    // The top row holds a weighted text column on the left and the sync button on
                    // the right, inside 14 dp horizontal and 13 dp vertical padding.
                    val modifier = SpacerKt.padding_VpY3zN4(SizeKt.fillMaxWidth(companion, 1.0f), 14.0f, 13.0f)
                    val vertical = Alignment.Companion.CenterVertically
                    val start = SpacerKt.Start_2
                    val rowMeasurePolicy = RowKt.rowMeasurePolicy(start, vertical, composer, 48)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val currentCompositionLocalScope = composer.currentCompositionLocalScope()
                    val materializeModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, currentCompositionLocalScope, setLocals)
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materializeModifier, setModifier)
                    val weightElement = LayoutWeightElement(1.0f, true)
                    val top = SpacerKt.Top
                    val horizontal = Alignment.Companion.Start
                    val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(top, horizontal, composer, 0)
                    val columnHashCode = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    // The column is materialized with only the weight modifier, so it fills
                    // whatever width the button leaves.
                    val columnMaterialized = AbsoluteAlignment.materializeModifier(composer, weightElement)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, columnLocals, setLocals)
                    `ObjectListKt$$ExternalSyntheticOutline0`.m(columnHashCode, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, columnMaterialized, setModifier)
                    val lastSyncTitle = BundleKt.stringResource(R.string.sub_last_sync_title, composer)
                    val titleSize = BundleKt.getSp(13)
                    val weight = FontWeight.Medium
                    val fg0 = colors.fg0
                    val onAccentFill = colors.onAccentFill
                    val accent = colors.accent
                    TextKt.Text_Nvy7gAk(
                        lastSyncTitle, null, fg0, titleSize, weight, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composer, 1597440, 0, 262058,
                    )
                    val lastSyncSize = BundleKt.getSp(10)
                    val fg3 = colors.fg3
                    val mono = NautilusFonts.mono
                    TextKt.Text_Nvy7gAk(
                        lastSyncText, SpacerKt.`padding_qDBjuR0$default`(companion, 0.0f, 2.0f, 0.0f, 0.0f, 13),
                        fg3, lastSyncSize, null, mono, 0L, null, 0L, 0, false, 0, 0, null, composer, 12607536, 0, 261992,
                    )
                    // Closes the text column; the button row that follows is its sibling inside
                    // the outer row.
                    composer.end(true)
                    val clipped = ClipKt.clip(
                        SizeKt.`heightIn_VpY3zN4$default`(companion, 36.0f, 0.0f, 2),
                        RoundedCornerShapeKt.RoundedCornerShape(),
                    )
                    // While syncing the button turns to accentSoft with an accent border; idle it
                    // is solid accentFill with a transparent border so its size is the same in
                    // both states.
                    val buttonBackground = if (z) {
                        colors.accentSoft
                    } else {
                        colors.accentFill
                    }
                    val buttonModifier = ImageKt.border_xT4_qwU(
                        ImageKt.background_bw27NRU(clipped, buttonBackground, rectangleShape),
                        1.0f,
                        if (z) accent else Color.Transparent,
                        RoundedCornerShapeKt.RoundedCornerShape(),
                    )
                    // Unlike the header, the callback here also depends on z, so it is rebuilt
                    // when the syncing flag flips as well as when the model changes.
                    val changed = composer.changed(z) or composer.changedInstance(model)
                    var onClick = composer.rememberedValue()
                    if (changed || onClick === empty) {
                        onClick = SubscriptionScreenLambda8(0, model, z)
                        composer.updateRememberedValue(onClick)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val tappableModifier = SpacerKt.`padding_VpY3zN4$default`(
                        PrimitivesKt.tappable(1, composer, buttonModifier, onClick as Function0<Unit>, false),
                        16.0f,
                        0.0f,
                        2,
                    )
                    val buttonMeasurePolicy = RowKt.rowMeasurePolicy(start, vertical, composer, 48)
                    val buttonHashCode = composer.compositeKeyHashCode.hashCode()
                    val buttonLocals = composer.currentCompositionLocalScope()
                    val buttonMaterialized = AbsoluteAlignment.materializeModifier(composer, tappableModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, buttonMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, buttonLocals, setLocals)
                    `ObjectListKt$$ExternalSyntheticOutline0`.m(buttonHashCode, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, buttonMaterialized, setModifier)
                    // Same spin setup as the bolt but one turn per 900 ms; the value is read only
                    // while syncing.
                    val rotation = ArcSplineKt.animateFloat(
                        ArcSplineKt.rememberInfiniteTransition("syncSpin", composer, 0),
                        0.0f,
                        360.0f,
                        ArcSplineKt.`infiniteRepeatable_9IiC70o$default`(
                            ArcSplineKt.`tween$default`(900, 2, EasingKt.LinearEasing),
                            null,
                            6,
                        ),
                        "syncRotate",
                        composer,
                        29112,
                        0,
                    )
                    val refresh = XIcons.refresh
                    val tint = if (z) accent else onAccentFill
                    IconKt.Icon_ww6aTOc_2(
                        refresh,
                        null,
                        ClipKt.rotate(
                            SizeKt.size_3ABfNKs(companion, 13.0f),
                            if (z) (rotation.`value$delegate`.value as Number).toFloat() else 0.0f,
                        ),
                        tint,
                        composer,
                        48,
                        0,
                    )
                    SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 6.0f))
                    val groupKey: Int
                    val labelRes: Int
                    // The label and its group key switch together: sub_syncing while syncing,
                    // sub_sync_now otherwise, drawn in accent or onAccentFill to match the
                    // background.
                    if (z) {
                        groupKey = -366099841
                        labelRes = R.string.sub_syncing
                    } else {
                        groupKey = -365994658
                        labelRes = R.string.sub_sync_now
                    }
                    TextKt.Text_Nvy7gAk(
                        `Breadcrumb$$ExternalSyntheticOutline0`.m(composer, groupKey, labelRes, composer, false),
                        null, if (z) accent else onAccentFill, BundleKt.getSp(12), FontWeight.SemiBold, null, 0L,
                        null, 0L, 0, false, 0, 0, null, composer, 1597440, 0, 262058,
                    )
                    composer.end(true)
                    // Closes the outer row, so the divider and interval column below are emitted
                    // as its siblings in the caller's layout, not inside the row.
                    composer.end(true)
                    // A full-width 1 dp line1 bar separates the sync row from the interval picker.
                    BoxKt.Box(
                        ImageKt.background_bw27NRU(
                            SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 1.0f),
                            colors.line1,
                            rectangleShape,
                        ),
                        composer,
                        0,
                    )
                    val intervalModifier = SpacerKt.padding_VpY3zN4(SizeKt.fillMaxWidth(companion, 1.0f), 14.0f, 13.0f)
                    val intervalMeasurePolicy = ColumnKt.columnMeasurePolicy(top, horizontal, composer, 0)
                    val intervalHashCode = composer.compositeKeyHashCode.hashCode()
                    val intervalLocals = composer.currentCompositionLocalScope()
                    val intervalMaterialized = AbsoluteAlignment.materializeModifier(composer, intervalModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, intervalMeasurePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, intervalLocals, setLocals)
                    `ObjectListKt$$ExternalSyntheticOutline0`.m(intervalHashCode, composer, setCompositeKeyHash, composer)
                    Updater.set_impl(composer, intervalMaterialized, setModifier)
                    val intervalTitle = BundleKt.stringResource(R.string.sub_auto_interval, composer)
                    val intervalTitleSize = BundleKt.getSp(13)
                    TextKt.Text_Nvy7gAk(
                        intervalTitle, null, colors.fg0, intervalTitleSize, weight, null, 0L, null, 0L, 0, false, 0, 0,
                        null, composer, 1597440, 0, 262058,
                    )
                    val intervalDesc = BundleKt.stringResource(R.string.sub_auto_interval_desc, composer)
                    val intervalDescSize = BundleKt.getSp(10.5)
                    val descColor = colors.fg3
                    TextKt.Text_Nvy7gAk(
                        intervalDesc, SpacerKt.`padding_qDBjuR0$default`(companion, 0.0f, 3.0f, 0.0f, 10.0f, 5),
                        descColor, intervalDescSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 24624, 0,
                        262120,
                    )
                    // Index of the option whose key matches the current interval, or -1.
                    val iterator = options.iterator()
                    // Linear search for the first option whose key equals selectedInterval;
                    // running off the end sets index to -1. With three options and a match on the
                    // second, index ends at 1.
                    var index = 0
                    while (true) {
                        if (!iterator.hasNext()) {
                            index = -1
                            break
                        }
                        if ((iterator.next() as Pair<*, *>).first == selectedInterval) {
                            break
                        }
                        index++
                    }
                    // An unknown or empty interval key falls back to the first segment, so the
                    // picker always has one selected.
                    val selectedIndex = if (index < 0) 0 else index
                    // The loop resolves one string per option in options order, so labels[i]
                    // matches option i and selectedIndex can index both; the group keeps this
                    // variable-length run of calls together.
                    composer.startReplaceGroup(-2083173902)
                    val labels = ArrayList<String>(options.size)
                    for (option in options) {
                        labels.add(BundleKt.stringResource(((option as Pair<*, *>).second as Number).toInt(), composer))
                    }
                    composer.end(false)
                    // The selection callback is remembered the same way as the click callbacks:
                    // rebuilt only for a new model instance or on first composition.
                    val changedInstance = composer.changedInstance(model)
                    var onSelect = composer.rememberedValue()
                    if (changedInstance || onSelect === empty) {
                        onSelect = `AbstractMap$$ExternalSyntheticLambda0`(25, model)
                        composer.updateRememberedValue(onSelect)
                    }
                    @Suppress("UNCHECKED_CAST")
                    PrimitivesKt.ASegmented_FJfuzF0(
                        labels,
                        selectedIndex,
                        onSelect as Function1<Any?, Unit>,
                        SizeKt.fillMaxWidth(companion, 1.0f),
                        32.0f,
                        composer,
                        27648,
                    )
                    // Closes the interval column, the last node this branch opened; the outer row
                    // was already closed, so the nesting is balanced.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
