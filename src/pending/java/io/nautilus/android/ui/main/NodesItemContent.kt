/*
 * Holds composable bodies for three list entries, chosen by classId: 0 is a loading message
 * centred in a full-width padded box, 1 is a themed snackbar card for one snackbar's data, and any
 * other value is the routing description text. Each branch first asks the composer whether it must
 * run, and otherwise skips to the end of its group. All colours come from the captured
 * NautilusColors.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.MenuKt
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.core.os.BundleKt
import io.nautilus.android.ui.components.PrimitivesKt
import io.nautilus.android.ui.theme.NautilusColors
import io.nautilus.android.ui.theme.NautilusFonts
import io.nautilus.android.ui.theme.ThemeSnackbarContent
import org.xflash.android.R

class NodesItemContent(
    private val colors: NautilusColors,
    private val classId: Int
) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?) {
        // The arguments arrive as Any? to fit Function3, so these casts throw ClassCastException
        // unless the caller passes a GapComposer and an Int.
        val composer = composerArg as GapComposer
        var changed = changedArg as Int
        when (classId) {
            0 -> {
                // shouldExecute gets bit 1 of changed and whether the 0x11-masked bits differ from
                // 16. When it returns false, the else branch skips the whole group.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Full-width box with the loading text centered in it
                    val modifier = SpacerKt.`padding_VpY3zN4$default`(
                        SizeKt.fillMaxWidth(Modifier, 1.0f), 0.0f, 48.0f, 1
                    )
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    // Node emission keeps a fixed order: start the reusable node, then create it
                    // when inserting or reuse the existing one otherwise. Next it sets the measure
                    // policy, the composition locals and the key hash, reconciles, and sets the
                    // modifier last. The later composer.end(true) closes the node.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode()
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                    // The loading text is a string resource drawn at 12.5 sp in the mono font with
                    // the fg3 colour.
                    val text = BundleKt.stringResource(R.string.common_loading, composer)
                    val fontSize = BundleKt.getSp(12.5)
                    TextKt.Text_Nvy7gAk(
                        text, null, colors.fg3, fontSize, null, NautilusFonts.mono, 0L, null, 0L, 0, false,
                        0, 0, null, composer, 12607488, 0, 261994
                    )
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                // Here scope must be the snackbar's data, and the cast fails for anything else.
                val data = scope as SnackbarHostState.SnackbarDataImpl
                // When neither bit of mask 6 is set in changed, this asks the composer whether
                // data differs from the last composition and ORs in 4 if so, or 2 if not. The skip
                // check below then reads those bits.
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.changed(data)) 4 else 2)
                }
                if (composer.shouldExecute(1 and changed, (changed and 0x13) != 18)) {
                    // The card is full width with a light shadow of 8 and a 1-unit line2 border,
                    // all on the same 10-unit rounded shape that the snackbar uses.
                    val modifier = ImageKt.border_xT4_qwU(
                        PrimitivesKt.lightCardShadow_6a0pyJM(
                            SizeKt.fillMaxWidth(Modifier, 1.0f),
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(10.0f), 8.0f, composer, 0
                        ),
                        1.0f,
                        colors.line2,
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(10.0f)
                    )
                    // The container is bg4 in dark mode and bg3 otherwise, and the content colour
                    // is fg0.
                    val containerColor = if (colors.dark) colors.bg4 else colors.bg3
                    val fg0 = colors.fg0
                    MenuKt.Snackbar_eQBnUkQ(
                        modifier, null, null,
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(10.0f), containerColor, fg0, 0L, 0L,
                        Expect_jvmKt.rememberComposableLambda(
                            1572231911,
                            ThemeSnackbarContent(18, data, colors), composer
                        ),
                        composer, 805306368, 398
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The routing description is drawn at 11 sp with a 16 sp line height, padded
                    // 22 at each side and 10 at the bottom.
                    val text = BundleKt.stringResource(R.string.routing_desc, composer)
                    val modifier = SpacerKt.`padding_qDBjuR0$default`(
                        SizeKt.fillMaxWidth(Modifier, 1.0f), 22.0f, 0.0f, 22.0f, 10.0f, 2
                    )
                    val fontSize = BundleKt.getSp(11)
                    TextKt.Text_Nvy7gAk(
                        text, modifier, colors.fg3, fontSize, null, null, 0L, null, BundleKt.getSp(16), 0,
                        false, 0, 0, null, composer, 24624, 48, 260072
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
