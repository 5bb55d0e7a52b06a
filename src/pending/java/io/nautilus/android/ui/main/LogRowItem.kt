/*
 * Renders one row of a lazy log list as a Compose item lambda. For a given index it looks up the
 * LogRowUi in items and wraps it in a full-width, horizontally padded segmented card row inside a
 * column layout node. It then draws the row with a color chosen from its level. The first and last
 * positions, taken from index and shown, let the card style its ends.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode

import io.nautilus.android.ui.components.PrimitivesKt
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.viewmodel.LogRowUi

import kotlin.jvm.functions.Function4

class LogRowItem(
    val items: List<LogRowUi>,
    val shown: List<*>,
    val colors: NautilusColors,
) : Function4<LazyItemScopeImpl, Int, GapComposer, Int, Unit> {
    override fun invoke(
        lazyItemScope: LazyItemScopeImpl,
        index: Int,
        composer: GapComposer,
        changed: Int,
    ) {
        // Record which parameters changed since the last composition
        var changed = changed
        // The lazyItemScope change is checked only when the caller left those flag bits unset, and
        // index gets the same treatment next.
        if (changed and 6 == 0) {
            changed = changed or if (composer.changed(lazyItemScope)) 4 else 2
        }
        if (changed and 0x30 == 0) {
            changed = changed or (if (composer.changed(index)) 32 else 16)
        }
        // The body runs unless the flags show nothing changed; otherwise skipToGroupEnd keeps the
        // previous output.
        if (composer.shouldExecute(changed and 1, (changed and 147) != 146)) {
            val logRowUi = this.items[index]
            composer.startReplaceGroup(1828036142)
            // The last position comes from shown, not items: with three shown entries, only index
            // 2 is treated as last, and index 0 is always first.
            val modifier = PrimitivesKt.segmentedCardRow(
                SpacerKt.`padding_VpY3zN4$default`(
                    SizeKt.fillMaxWidth(Modifier.Companion, 1.0f),
                    16.0f,
                    0.0f,
                    2,
                ),
                index == 0,
                index == this.shown.lastIndex,
                composer,
                6,
            )
            val policy = ColumnKt.columnMeasurePolicy(
                SpacerKt.Top,
                Alignment.Companion.Start,
                composer,
                0,
            )
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val map = composer.currentCompositionLocalScope()
            val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
            // Emit the column layout node
            composer.startReusableNode()
            // A new node is created on first composition and reused afterwards, and the setters
            // below then update it in place.
            if (composer.inserting) {
                composer.createNode()
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
            Updater.set_impl(composer, map, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            Updater.set_impl(composer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
            Updater.reconcile_impl(composer)
            Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
            val level = logRowUi.level
            val isWarn = level == "warn"
            val colors = this.colors
            LogsScreenKt.LogRow_RPmYEkk(
                logRowUi,
                if (isWarn) colors.orange else if (level == "error") colors.red else colors.fg3,
                composer,
                0,
            )
            // Closes the layout node first, then the replace group opened above, in reverse order
            // of opening.
            composer.end(true)
            composer.end(false)
            return
        } else {
            composer.skipToGroupEnd()
            return
        }
    }
}
