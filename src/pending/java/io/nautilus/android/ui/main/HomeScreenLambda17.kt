/*
 * Composes a horizontally centered column showing an animated label, a row with a latency number
 * and an "ms" unit, and a caption, with every size scaled by scale. Each layout node follows the
 * same steps: compute a measure policy, read the key hash, locals and materialized modifier, start
 * a reusable node, create or reuse it, then set policy, locals, key hash and modifier before
 * emitting children and ending the node. The label goes through AnimatedContent keyed on orbLabel,
 * with content built by HomeScreenLambda23. While connected with no latency yet, the number shows
 * a dash and pulses in alpha.
 */
package io.nautilus.android.ui.main

import androidx.collection.`ObjectListKt$$ExternalSyntheticOutline0`
import androidx.compose.animation.AnimatedContentKt
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.core.os.BundleKt
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import kotlin.time.`InstantKt$$ExternalSyntheticLambda0`

/**
 * Orb caption column: animated label, latency number with "ms" unit, and a caption line.
 */
class HomeScreenLambda17(
    val orbLabel: String,
    val scale: Float,
    val colors: NautilusColors,
    val caption: String,
    val style: TextStyle,
    val labelState: State<*>,
    val connected: Boolean,
    val latencyMs: Int?,
    pulse: InfiniteTransition.TransitionAnimationState<*, *>,
) : (Any?, Any?) -> Any? {
    /**
     * Stored as State so every recomposition reads the current pulse value, which is cast to
     * Number.
     */
    val pulse: State<*> = pulse

    /**
     * Expects the Composer and the changed-flags Int; the body composes only when shouldExecute
     * allows it, and otherwise skips to the group end.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        val changed = p2 as Int
        // Bit 0 of changed, and whether its low two bits equal 2, decide between composing and
        // skipping.
        if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            val horizontal = Alignment.CenterHorizontally
            val columnPolicy = ColumnKt.columnMeasurePolicy(SpacerKt.Top, horizontal, composer, 48)
            val keyHash = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalScope()
            val companion = Modifier.Companion
            val modifier = AbsoluteAlignment.materializeModifier(composer, companion)
            composer.startReusableNode()
            // A node is created on first insertion and reused on recomposition; the Updater calls
            // that follow must come after this choice so they target the current node.
            if (composer.inserting) {
                composer.createNode()
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.SetResolvedCompositionLocals
            Updater.set_impl(composer, localMap, setLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            Updater.set_impl(composer, keyHash, setKeyHash)
            Updater.reconcile_impl(composer)
            val setModifier = ComposeUiNode.SetModifier
            Updater.set_impl(composer, modifier, setModifier)

            // The transition-spec lambda is created once and stored in the slot table, so later
            // compositions get the same instance back instead of Composer.Empty.
            var remembered = composer.rememberedValue()
            if (remembered === Composer.Empty) {
                remembered = `InstantKt$$ExternalSyntheticLambda0`(8)
                composer.updateRememberedValue(remembered)
            }
            val transitionSpec = remembered as Function1<*, *>
            // Wraps HomeScreenLambda23, with the captured scale, style and labelState, under a
            // fixed key so AnimatedContent gets a stable content lambda.
            val content = Expect_jvmKt.rememberComposableLambda(
                -822023043,
                HomeScreenLambda23(scale, style, labelState),
                composer,
            )
            // AnimatedContent targets orbLabel and is labelled "orbLabel"; a changed label string
            // starts a transition using transitionSpec.
            AnimatedContentKt.AnimatedContent(orbLabel, null, transitionSpec, null, "orbLabel", null, content, composer, 1597824)
            // The same 6 * scale gap, e.g. 12 at scale 2, is used above and below the latency row.
            val gap = 6.0f * scale
            SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, gap))

            // Latency number + ms unit
            val bottom = Alignment.Bottom
            // The row bottom-aligns its children so the smaller "ms" text shares the number's
            // bottom edge.
            val rowPolicy = RowKt.rowMeasurePolicy(SpacerKt.Start_2, bottom, composer, 48)
            val rowKeyHash = composer.compositeKeyHashCode.hashCode()
            val rowLocalMap = composer.currentCompositionLocalScope()
            val rowModifier = AbsoluteAlignment.materializeModifier(composer, companion)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode()
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
            Updater.set_impl(composer, rowLocalMap, setLocals)
            `ObjectListKt$$ExternalSyntheticOutline0`.m(rowKeyHash, composer, setKeyHash, composer)
            Updater.set_impl(composer, rowModifier, setModifier)

            // Pulses while connected and no latency has been measured yet
            val alpha = if (connected && latencyMs == null) {
                (pulse.value as Number).toFloat() * 0.65f + 0.35f
            } else {
                // In the pulsing branch above, pulse 0 gives alpha 0.35 and pulse 1 gives 1.0.
                // This branch keeps full opacity when disconnected or once a latency is known.
                1.0f
            }
            // Shows an em dash unless connected with a latency, so a disconnected state shows the
            // dash even when latencyMs is set.
            var latencyText = "\u2014"
            if (connected && latencyMs != null) {
                latencyText = latencyMs.toString()
            }
            // 4294967296L is the sp unit type for BundleKt.pack
            val numberSize = 32.0f * scale
            val numberFontSize = BundleKt.pack(numberSize, 4294967296L)
            val numberLineHeight = BundleKt.pack(numberSize, 4294967296L)
            val mono = NautilusFonts.mono
            TextKt.Text_Nvy7gAk(
                latencyText, null, Color.`copy_wmQWz5c$default`(alpha, colors.fg0), numberFontSize,
                FontWeight.SemiBold, mono, 0L, null, numberLineHeight, 0, false, 0, 0, style, composer,
                14155776, 0, 128810,
            )
            // unitGap is used both as the horizontal spacer before "ms" and as the bottom padding
            // of the "ms" text.
            val unitGap = scale * 3.0f
            SpacerKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, unitGap))
            val unitSize = 13.0f * scale
            val unitFontSize = BundleKt.pack(unitSize, 4294967296L)
            val unitLineHeight = BundleKt.pack(unitSize, 4294967296L)
            TextKt.Text_Nvy7gAk(
                "ms", SpacerKt.`padding_qDBjuR0$default`(companion, 0.0f, 0.0f, 0.0f, unitGap, 7),
                Color.`copy_wmQWz5c$default`(alpha, colors.fg2), unitFontSize, FontWeight.Medium, mono, 0L, null,
                unitLineHeight, 0, false, 0, 0, style, composer, 14155782, 0, 128808,
            )
            // Ends the row node started above, leaving the column open for the caption.
            composer.end(true)

            SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, gap))
            // The caption is 9.5 * scale with letter spacing 1.425 * scale, which is 0.15 of its
            // font size.
            val captionSize = scale * 9.5f
            val captionFontSize = BundleKt.pack(captionSize, 4294967296L)
            val captionLineHeight = BundleKt.pack(captionSize, 4294967296L)
            val captionSpacing = BundleKt.pack(scale * 1.4250001f, 4294967296L)
            TextKt.Text_Nvy7gAk(
                caption, null, colors.fg2, captionFontSize, null, mono, captionSpacing, null, captionLineHeight,
                0, false, 1, 0, style, composer, 12582912, 24576, 112234,
            )
            // Closes the column node and balances the first startReusableNode.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
