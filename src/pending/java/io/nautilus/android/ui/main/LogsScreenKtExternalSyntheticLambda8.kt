/*
 * Holds two composable callbacks in one Function2 that takes a composer and change flags, and
 * classId picks which one invoke runs. classId 0, set by the row constructor, composes one log row
 * through LogsScreenKt.LogRow_RPmYEkk with the captured row and packed value. classId 1, set by
 * the size constructor, draws the default cursor handle. With a specified packed DpSize, the
 * handle sits inside a top-centre box whose modifier requires at least that width and height. With
 * an unspecified size, the handle is drawn directly on the captured modifier.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.nautilus.android.ui.main

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.AndroidCursorHandle_androidKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.DpSize

import io.nautilus.android.viewmodel.LogRowUi

class LogsScreenKtExternalSyntheticLambda8 : Function2<Any?, Any?, Any?> {
    val classId: Int
    /**
     * Holds the packed Long from whichever constructor ran: the row's value for classId 0, or a
     * packed DpSize for classId 1.
     */
    val second: Long
    val first: Any?

    constructor(packedValue: Long, modifier: Modifier) {
        classId = 1
        second = packedValue
        first = modifier
    }

    constructor(row: LogRowUi, packedValue: Long, flags: Int) {
        classId = 0
        first = row
        second = packedValue
    }

    override fun invoke(composer: Any?, changed: Any?): Any? {
        val unit = Unit
        val captured = first
        val packedValue = second
        when (classId) {
            0 -> {
                val row = captured as LogRowUi
                val gapComposer = composer as GapComposer
                // The incoming change flags are not used here. Fresh flags from
                // updateChangedFlags(1) are passed instead.
                LogsScreenKt.LogRow_RPmYEkk(row, packedValue, gapComposer, Updater.updateChangedFlags(1))
                return unit
            }
            else -> {
                val modifier = captured as Modifier
                val gapComposer = composer as GapComposer
                val changedFlags = changed as Int
                // The body runs only when shouldExecute, given the low bits of the change flags,
                // reports that work is needed. Otherwise the whole group is skipped.
                if (gapComposer.shouldExecute(changedFlags and 1, (changedFlags and 3) != 2)) {
                    // 9205357640488583168L is the packed form of an unspecified DpSize.
                    if (packedValue != 9205357640488583168L) {
                        gapComposer.startReplaceGroup(-1244013944)
                        // The DpSize is unpacked into width and height and used as minimums. The
                        // mask 12 leaves the maximum bounds at their defaults.
                        val sizedModifier = SizeKt.`requiredSizeIn_qDBjuR0$default`(modifier,
                            DpSize.getWidth_D9Ej5fM(packedValue), DpSize.getHeight_D9Ej5fM(packedValue), 0.0f, 0.0f, 12)
                        val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopCenter, false)
                        val hashCode = gapComposer.compositeKeyHashCode.hashCode()
                        val locals = gapComposer.currentCompositionLocalScope()
                        val materialized = AbsoluteAlignment.materializeModifier(gapComposer, sizedModifier)
                        // Emits the box's layout node: a new node while inserting, otherwise the
                        // existing one is reused. Its measure policy, locals, key hash and
                        // modifier are then set on it.
                        gapComposer.startReusableNode()
                        if (gapComposer.inserting) {
                            gapComposer.createNode()
                        } else {
                            gapComposer.useNode()
                        }
                        Updater.set_impl(gapComposer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                        Updater.set_impl(gapComposer, locals, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                        Updater.set_impl(gapComposer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
                        Updater.reconcile_impl(gapComposer)
                        Updater.set_impl(gapComposer, materialized, ComposeUiNode.Companion.SetModifier)
                        AndroidCursorHandle_androidKt.DefaultCursorHandle(null, gapComposer, 0, 1)
                        // The first end closes the node and the second closes the replace group.
                        gapComposer.end(true)
                        gapComposer.end(false)
                    } else {
                        gapComposer.startReplaceGroup(-1243644858)
                        AndroidCursorHandle_androidKt.DefaultCursorHandle(modifier, gapComposer, 0, 0)
                        gapComposer.end(false)
                    }
                } else {
                    gapComposer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
