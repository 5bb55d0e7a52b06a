/*
 * Draws a stat block as column content: an uppercased title, a value inside a minimum-height box
 * and a caption, separated by small spacers. StatValueColumn captures the texts, theme colors and
 * value color, and invoke emits them in that order through the composer. The box is emitted by
 * hand. Its measure policy, composition locals, key hash and modifier are written onto a reusable
 * node between startReusableNode and end(true), and the value Text becomes that node's only child.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.core.os.BundleKt
import io.nautilus.android.ui.theme.NautilusColors
import java.util.Locale

internal class StatValueColumn(
    private val title: String,
    private val colors: NautilusColors,
    private val caption: String,
    private val value: String,
    private val valueColor: Long,
) : Function3<ColumnScopeInstance, GapComposer, Int, Unit> {
    override fun invoke(scope: ColumnScopeInstance, composer: GapComposer, intValue: Int) {
        // When the composer reports that nothing needs executing, the whole group is skipped. As
        // an example, flags 0x10 pass false as the second argument, while 0x11 or 0x01 pass true.
        if (!composer.shouldExecute(intValue and 1, (intValue and 0x11) != 0x10)) {
            composer.skipToGroupEnd()
            return
        }

        // The title is uppercased with Locale.ROOT so the result does not depend on the device
        // language. In a Turkish locale, for example, "i" would otherwise become a dotted capital
        // I.
        TextKt.Text_Nvy7gAk(
            title.uppercase(Locale.ROOT),
            null,
            colors.fg3,
            BundleKt.getSp(9),
            null,
            null,
            BundleKt.getSp(0.1),
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            composer,
            100687872,
            0,
            261866,
        )
        // A 3-unit gap separates the title from the value box.
        SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(Modifier.Companion, 3.0f))

        // Box layout (ui)
        val modifier = SizeKt.`heightIn_VpY3zN4$default`(Modifier.Companion, 22.0f, 0.0f, 2)
        // Children are placed at center-start, which means vertically centered at the leading
        // edge. The false argument keeps the box from passing its minimum constraints on to its
        // children.
        val currentMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.CenterStart, false)
        // These three values are gathered before the node group opens, so they can be written onto
        // the node once it exists.
        val hashCodeStart = composer.compositeKeyHashCode.hashCode()
        val currentCompositionLocalScope = composer.currentCompositionLocalScope()
        val resolvedModifier = AbsoluteAlignment.materializeModifier(composer, modifier)
        composer.startReusableNode()
        // A new node is created only while the composer is inserting. Otherwise the existing node
        // is reused and only its properties are rewritten below.
        if (composer.inserting) {
            composer.createNode()
        } else {
            composer.useNode()
        }
        Updater.set_impl(composer, currentMeasurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
        Updater.set_impl(composer, currentCompositionLocalScope, ComposeUiNode.Companion.SetResolvedCompositionLocals)
        Updater.set_impl(composer, hashCodeStart, ComposeUiNode.Companion.SetCompositeKeyHash)
        // Reconcile runs after the locals and key hash are set and before the modifier is applied,
        // in the order the node setters expect here.
        Updater.reconcile_impl(composer)
        Updater.set_impl(composer, resolvedModifier, ComposeUiNode.Companion.SetModifier)
        // The value is drawn at 15.5 sp, semibold, in valueColor, with an 18 sp size argument and
        // StatValueTextStyle applied.
        TextKt.Text_Nvy7gAk(
            value,
            null,
            valueColor,
            BundleKt.getSp(15.5),
            FontWeight.SemiBold,
            null,
            0L,
            null,
            BundleKt.getSp(18),
            0,
            false,
            1,
            0,
            StatValueTextStyle,
            composer,
            1597440,
            12607536,
            112554,
        )
        // Closes the box node. The spacer and caption that follow are therefore emitted as
        // siblings in the column, not inside the box.
        composer.end(true)

        SpacerKt.Spacer(composer, SizeKt.height_3ABfNKs(Modifier.Companion, 2.0f))
        // The caption uses the same fg3 theme color as the title, at 9.5 sp.
        TextKt.Text_Nvy7gAk(
            caption,
            null,
            colors.fg3,
            BundleKt.getSp(9.5),
            null,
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
            24576,
            0,
            262122,
        )
    }
}
