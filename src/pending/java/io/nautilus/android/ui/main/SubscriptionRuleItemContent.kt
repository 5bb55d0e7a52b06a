/*
 * Draws one rule row of a lazy list. It picks the rule at the given index from items and nests it
 * in two Box nodes before drawing it with ResourceRuleLine. The outer Box gets a full-width
 * modifier with 16 of horizontal padding, decorated by segmentedCardRow with first and last flags.
 * The inner Box adds 14 horizontal and 9 vertical padding. The first flag depends only on the
 * index, while the last flag compares the index with the last index of the filtered state rather
 * than of items. Before drawing, the changed flags for the scope and the index are filled in, and
 * the row is skipped when neither changed.
 */
package io.nautilus.android.ui.main

import androidx.collection.`ObjectListKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import io.nautilus.android.client.RuleInfo
import io.nautilus.android.ui.components.segmentedCardRow

class SubscriptionRuleItemContent(
    private val items: List<RuleInfo>,
    private val filtered: State<List<RuleInfo>>,
) : (LazyItemScopeImpl, Int, GapComposer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScopeImpl,
        index: Int,
        composer: GapComposer,
        changed: Int,
    ) {
        // Bits 6 describe the scope and bits 48 the index. When the caller leaves them at zero,
        // each is set by asking the composer: 4 or 32 if the value changed, 2 or 16 if not.
        // Example: changed = 0 with the same scope and a new index gives 2 | 32 = 34.
        var localChanged = changed
        if ((changed and 6) == 0) {
            localChanged = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            localChanged = localChanged or (if (composer.changed(index)) 32 else 16)
        }
        // The row can be skipped only when the masked flags equal 146, that is, the scope and
        // index are both unchanged and bit 128 is set. Continuing the example, 34 and 147 gives
        // 34, so the row is drawn.
        if (composer.shouldExecute(localChanged and 1, (localChanged and 147) != 146)) {
            // The index must be within the bounds of items, or the list lookup throws.
            val rule = items[index]
            // The replace group opened here is closed by the final end(false), after both Box
            // nodes.
            composer.startReplaceGroup(-741765267)
            val companion = Modifier.Companion
            // For a filtered list of size 3, index 0 gets first = true, index 2 gets last = true,
            // and index 1 gets neither. A single-entry list gets both.
            val modifier = segmentedCardRow(
                SpacerKt.`padding_VpY3zN4$default`(SizeKt.fillMaxWidth(companion, 1.0f), 16.0f, 0.0f, 2),
                index == 0,
                index == filtered.value.lastIndex,
                composer,
                6
            )
            // The same TopStart alignment is used for both the outer and the inner Box.
            val alignment = Alignment.Companion.TopStart
            val policy = BoxKt.maybeCachedBoxMeasurePolicy(alignment, false)
            val keyHash = composer.compositeKeyHashCode.hashCode()
            val locals = composer.currentCompositionLocalScope()
            val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
            // Creates the outer node only while the composer is inserting and reuses it otherwise.
            // The setters that follow push the policy, locals, key hash and modifier into it.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode()
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
            Updater.set_impl(composer, policy, setMeasurePolicy)
            val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
            Updater.set_impl(composer, locals, setResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            Updater.set_impl(composer, keyHash, setCompositeKeyHash)
            Updater.reconcile_impl(composer)
            val setModifier = ComposeUiNode.Companion.SetModifier
            Updater.set_impl(composer, materialized, setModifier)
            val innerModifier = SpacerKt.padding_VpY3zN4(companion, 14.0f, 9.0f)
            val innerPolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment, false)
            val innerKeyHash = composer.compositeKeyHashCode.hashCode()
            val innerLocals = composer.currentCompositionLocalScope()
            val innerMaterialized = AbsoluteAlignment.materializeModifier(composer, innerModifier)
            // The inner node is opened while the outer one is still open, so it becomes the outer
            // Box's child.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode()
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, innerPolicy, setMeasurePolicy)
            Updater.set_impl(composer, innerLocals, setResolvedCompositionLocals)
            `ObjectListKt$$ExternalSyntheticOutline0`.m(innerKeyHash, composer, setCompositeKeyHash, composer)
            Updater.set_impl(composer, innerMaterialized, setModifier)
            ResourceRuleLine(rule, composer, 0)
            // The two end(true) calls close the inner node and then the outer node, in reverse
            // order of opening.
            composer.end(true)
            composer.end(true)
            composer.end(false)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
