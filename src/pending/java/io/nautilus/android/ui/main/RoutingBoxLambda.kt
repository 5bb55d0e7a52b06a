/*
 * Supplies three composable bodies from one class, chosen by kind: a padded full-width card for a
 * routing list with no rows, the centered message inside that card, and a top-start box that
 * overlays a search hint on supplied content while the query text is empty. The card body builds
 * its content by creating another instance with kind 1 that shares the same colors and query
 * state. The query state is read as a List in the message body and as a String in the box body, so
 * each instance needs a state of the matching type. Each body reads the composer's changed flags
 * first and calls skipToGroupEnd when shouldExecute says the previous output can stay.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.core.os.BundleKt
import io.nautilus.android.ui.components.XCard_3lEaxcQ
import io.nautilus.android.ui.theme.NautilusColors
import io.sentry.`Breadcrumb$$ExternalSyntheticOutline0`
import org.xflash.android.R

/**
 * The three untyped parameters are, in order, the receiver scope or content lambda, the composer
 * and the changed flags; each branch casts them to the types it needs.
 */
class RoutingBoxLambda(
    private val colors: NautilusColors,
    private val query: State<*>,
    private val kind: Int,
) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        // The node setters are fetched once here because both node-emitting branches push the same
        // four properties into their Box node.
        val setModifier = ComposeUiNode.Companion.SetModifier
        val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
        val companion = Modifier.Companion
        // kind selects the body: 0 = empty-list card, 1 = its message, other = placeholder box around the input content
        when (kind) {
            0 -> {
                val item = p1 as LazyItemScopeImpl
                val composer = p2 as GapComposer
                val changed = p3 as Int
                // shouldExecute gets the low bit plus whether bits 0x11 differ from 16; for
                // example changed = 16 gives false for the second argument, while changed = 0 or
                // 17 gives true.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The card fills the width with 16 of horizontal padding and no vertical
                    // padding. Its content is a remembered kind-1 lambda, so the message body is
                    // recomposed inside the card.
                    XCard_3lEaxcQ(
                        SpacerKt.`padding_VpY3zN4$default`(SizeKt.fillMaxWidth(companion, 1.0f), 16.0f, 0.0f, 2),
                        null,
                        null,
                        false,
                        null,
                        Expect_jvmKt.rememberComposableLambda(-151524223, RoutingBoxLambda(colors, query, 1), composer),
                        composer,
                        196614,
                        30
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                val column = p1 as ColumnScopeInstance
                val composer2 = p2 as GapComposer
                val changed2 = p3 as Int
                if (composer2.shouldExecute(changed2 and 1, (changed2 and 0x11) != 16)) {
                    // Fills the width with 24 of vertical padding and no horizontal padding, then
                    // centers the message in a Box.
                    val modifier = SpacerKt.`padding_VpY3zN4$default`(SizeKt.fillMaxWidth(companion, 1.0f), 0.0f, 24.0f, 1)
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.Center, false)
                    val keyHash = composer2.compositeKeyHashCode.hashCode()
                    val locals = composer2.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer2, modifier)
                    // A new layout node is created only while the composer is inserting; otherwise
                    // the node already in this slot is reused, and the setters below update its
                    // policy, locals, key hash and modifier. The node stays open until end(true).
                    composer2.startReusableNode()
                    if (composer2.inserting) {
                        composer2.createNode()
                    } else {
                        composer2.useNode()
                    }
                    Updater.set_impl(composer2, policy, setMeasurePolicy)
                    Updater.set_impl(composer2, locals, setResolvedCompositionLocals)
                    Updater.set_impl(composer2, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer2)
                    Updater.set_impl(composer2, materialized, setModifier)
                    val groupKey: Int
                    val textRes: Int
                    // The message depends on whether the list held in the query state is empty:
                    // empty shows routing_empty_none, non-empty shows routing_empty_no_match. Each
                    // case uses its own group key so the two texts never share a group.
                    if ((query.value as List<*>).isEmpty()) {
                        groupKey = 1339975432
                        textRes = R.string.routing_empty_none
                    } else {
                        groupKey = 1340095588
                        textRes = R.string.routing_empty_no_match
                    }
                    val text = `Breadcrumb$$ExternalSyntheticOutline0`.m(composer2, groupKey, textRes, composer2, false)
                    val fontSize = BundleKt.getSp(12.5)
                    TextKt.Text_Nvy7gAk(
                        text, null, colors.fg3, fontSize, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                        composer2, 24576, 0, 262122
                    )
                    // Closes the centered Box node opened by startReusableNode.
                    composer2.end(true)
                } else {
                    composer2.skipToGroupEnd()
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val content = p1 as Function2<Any?, Int, Any?>
                val composer3 = p2 as GapComposer
                var changed3 = p3 as Int
                // When bits 6 carry no information from the caller, they are filled in here: 4 if
                // the content lambda instance changed since the last composition, 2 if not. For
                // example, changed3 = 0 with a new content becomes 4.
                if ((changed3 and 6) == 0) {
                    changed3 = changed3 or if (composer3.changedInstance(content)) 4 else 2
                }
                // With changed3 = 18 (content unchanged, bit 16 set, low bit clear), the second
                // argument is false and the box can be skipped; any other value in those bits
                // forces it to run.
                if (composer3.shouldExecute(changed3 and 1, (changed3 and 0x13) != 18)) {
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                    val keyHash = composer3.compositeKeyHashCode.hashCode()
                    val locals = composer3.currentCompositionLocalScope()
                    // The plain Modifier is used, so this box adds no size or padding of its own
                    // around the content.
                    val materialized = AbsoluteAlignment.materializeModifier(composer3, companion)
                    composer3.startReusableNode()
                    if (composer3.inserting) {
                        composer3.createNode()
                    } else {
                        composer3.useNode()
                    }
                    Updater.set_impl(composer3, policy, setMeasurePolicy)
                    Updater.set_impl(composer3, locals, setResolvedCompositionLocals)
                    Updater.set_impl(composer3, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer3)
                    Updater.set_impl(composer3, materialized, setModifier)
                    // Both branches open a replace group with a different key, and the single
                    // end(false) closes whichever one was started, so the group structure stays
                    // balanced whether or not the hint is drawn.
                    if ((query.value as String).length == 0) {
                        composer3.startReplaceGroup(1388920132)
                        val hint = BundleKt.stringResource(R.string.sub_rules_search_hint, composer3)
                        val fontSize = BundleKt.getSp(12)
                        TextKt.Text_Nvy7gAk(
                            hint, null, colors.fg3, fontSize, null, null, 0L, null, 0L, 0, false, 0, 0, null,
                            composer3, 24576, 0, 262122
                        )
                    } else {
                        composer3.startReplaceGroup(1381743384)
                    }
                    composer3.end(false)
                    // Content is emitted after the hint inside the same TopStart box, so the two
                    // are stacked at the same corner. Only bits 0xe of the flags are passed on,
                    // which are the bits that describe the content lambda.
                    content.invoke(composer3, changed3 and 0xe)
                    // Closes the Box node opened for the hint and content.
                    composer3.end(true)
                } else {
                    composer3.skipToGroupEnd()
                }
            }
        }
    }
}
