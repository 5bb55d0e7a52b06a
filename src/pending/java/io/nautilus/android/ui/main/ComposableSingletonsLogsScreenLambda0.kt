/*
 * Supplies small fixed pieces of composable UI, chosen by an integer id: list spacers and padding
 * boxes, loading and empty placeholders, a context-menu divider, a pass-through for another
 * composable, and the cancel and download contents of dialog buttons. The caller passes the
 * receiver scope, the composer and a change bitmask as untyped arguments, and each branch casts
 * them to the types it expects. Every branch first asks the composer whether it must run. If not,
 * it calls skipToGroupEnd so the earlier output stays in place. Only ids 1 and 2 take outside
 * data; the rest draw the same content on every pass.
 */
package io.nautilus.android.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuSpec
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import androidx.core.os.BundleKt

import io.nautilus.android.ui.components.XIcons

import kotlin.text.CharsKt

import org.xflash.android.R

/** Composable lambda bodies, one per [id]. */
class ComposableSingletonsLogsScreenLambda0(
    val id: Int,
) : Function3<Any?, Any?, Any?, Unit> {
    /**
     * The third argument must be an Int change mask, and the first two must match the id's branch,
     * or the casts throw ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?, third: Any?) {
        val flags = third as Int
        when (id) {
            0 -> {
                val spacer = first as LazyItemScopeImpl
                val composer = second as GapComposer
                // Branches without tracked parameters use the mask as given. For example, flags 16
                // gives shouldExecute 0 and false (16 and 17 = 16), while flags 0 gives 0 and
                // true.
                if (composer.shouldExecute(flags and 1, flags and 17 != 16)) {
                    // An empty full-width box 16 dp tall, used only for vertical space.
                    BoxKt.Box(Modifier.fillMaxWidth(1f).height(16.dp), composer, 6)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // A context-menu divider whose color comes from the ContextMenuColors received as the
            // first argument.
            1 -> {
                val colors = first as ContextMenuColors
                val composer = second as GapComposer
                val changed = flags
                // When the caller left the colors bits (6) clear, the mask gets 4 if colors
                // changed since the last pass and 2 if not. For example, flags 16 with unchanged
                // colors gives 18, and 18 and 19 = 18 passes false. Changed colors give 20, which
                // passes true.
                val dirty = if (flags and 6 == 0) changed or (if (composer.changed(colors)) 4 else 2) else changed
                if (composer.shouldExecute(dirty and 1, dirty and 19 != 18)) {
                    // Divider drawn as a rectangle filled with the menu's icon color.
                    BoxKt.Box(
                        Modifier
                            .padding(
                                horizontal = 0.dp,
                                vertical = ContextMenuSpec.DividerVerticalPadding,
                            )
                            .fillMaxWidth(1f)
                            .height(ContextMenuSpec.DividerHeight)
                            .background(colors.iconColor, RectangleShape),
                        composer,
                        0,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            2 -> {
                // Pass-through slot: runs the composable lambda given as the first argument inside
                // this branch's group.
                val filled = first as Function2<GapComposer, Int, Unit>
                val composer = second as GapComposer
                val changed = flags
                val dirty = if (flags and 6 == 0) {
                    // changedInstance compares the lambda by identity, so a new lambda object each
                    // pass sets 4 and the same object sets 2.
                    changed or if (composer.changedInstance(filled)) 4 else 2
                } else {
                    changed
                }
                if (composer.shouldExecute(dirty and 1, dirty and 19 != 18)) {
                    // Only the bits under 14 are forwarded. For example, a mask of 20 becomes 4,
                    // so the inner lambda receives just its own parameter state.
                    filled(composer, dirty and 14)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            3 -> {
                val spacer = first as LazyItemScopeImpl
                val composer = second as GapComposer
                if (composer.shouldExecute(flags and 1, flags and 17 != 16)) {
                    // A 12 dp spacer between list items. Branches 4 and 5 differ only in height,
                    // at 14 and 8 dp.
                    SpacerKt.Spacer(composer, Modifier.height(12.dp))
                } else {
                    composer.skipToGroupEnd()
                }
            }

            4 -> {
                val spacer = first as LazyItemScopeImpl
                val composer = second as GapComposer
                if (composer.shouldExecute(flags and 1, flags and 17 != 16)) {
                    SpacerKt.Spacer(composer, Modifier.height(14.dp))
                } else {
                    composer.skipToGroupEnd()
                }
            }

            5 -> {
                val spacer = first as LazyItemScopeImpl
                val composer = second as GapComposer
                if (composer.shouldExecute(flags and 1, flags and 17 != 16)) {
                    SpacerKt.Spacer(composer, Modifier.height(8.dp))
                } else {
                    composer.skipToGroupEnd()
                }
            }

            6 -> {
                val spacer = first as LazyItemScopeImpl
                val composer = second as GapComposer
                if (composer.shouldExecute(flags and 1, flags and 17 != 16)) {
                    // Loading placeholder labelled with the common loading string, with no extra
                    // modifier.
                    CharsKt.LoadingState(BundleKt.stringResource(R.string.common_loading, composer), null, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            7 -> {
                val spacer = first as LazyItemScopeImpl
                val composer = second as GapComposer
                if (composer.shouldExecute(flags and 1, flags and 17 != 16)) {
                    // Draws the same 8 dp spacer as branch 5.
                    SpacerKt.Spacer(composer, Modifier.height(8.dp))
                } else {
                    composer.skipToGroupEnd()
                }
            }

            8 -> {
                val spacer = first as LazyItemScopeImpl
                val composer = second as GapComposer
                if (composer.shouldExecute(flags and 1, flags and 17 != 16)) {
                    // Repeats branch 6's loading placeholder.
                    CharsKt.LoadingState(BundleKt.stringResource(R.string.common_loading, composer), null, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            9 -> {
                val spacer = first as LazyItemScopeImpl
                val composer = second as GapComposer
                if (composer.shouldExecute(flags and 1, flags and 17 != 16)) {
                    // Placeholder with the rules icon and the empty-rules text; the three nulls
                    // are left for EmptyState to handle.
                    CharsKt.EmptyState(
                        XIcons.rules,
                        BundleKt.stringResource(R.string.sub_rules_empty, composer),
                        null,
                        null,
                        null,
                        composer,
                        0,
                        28,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            10 -> {
                val spacer = first as LazyItemScopeImpl
                val composer = second as GapComposer
                if (composer.shouldExecute(flags and 1, flags and 17 != 16)) {
                    // Same placeholder as branch 9, but with the search icon and the no-match
                    // text.
                    CharsKt.EmptyState(
                        XIcons.search,
                        BundleKt.stringResource(R.string.sub_rules_no_match, composer),
                        null,
                        null,
                        null,
                        composer,
                        0,
                        28,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            11 -> {
                val spacer = first as LazyItemScopeImpl
                val composer = second as GapComposer
                if (composer.shouldExecute(flags and 1, flags and 17 != 16)) {
                    // A full-width box whose only size comes from 16 dp of bottom padding, adding
                    // that much empty space below.
                    BoxKt.Box(
                        Modifier
                            .fillMaxWidth(1f)
                            .padding(start = 0.dp, end = 0.dp, top = 0.dp, bottom = 16.dp),
                        composer,
                        6,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            12 -> {
                val icon = first as RowScopeInstance
                val composer = second as GapComposer
                if (composer.shouldExecute(flags and 1, flags and 17 != 16)) {
                    // Cancel icon, an x 15 dp square, with the cancel string as its content
                    // description.
                    IconKt.Icon_ww6aTOc_2(
                        XIcons.x,
                        BundleKt.stringResource(R.string.update_modal_cancel, composer),
                        Modifier.size(15.dp),
                        0L,
                        composer,
                        384,
                        8,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            13 -> {
                val icon = first as RowScopeInstance
                val composer = second as GapComposer
                if (composer.shouldExecute(flags and 1, flags and 17 != 16)) {
                    // Text-only form of the cancel label; every styling argument is left null,
                    // zero or false.
                    TextKt.Text_Nvy7gAk(
                        BundleKt.stringResource(R.string.update_modal_cancel, composer),
                        null,
                        0L,
                        0L,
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
                        0,
                        0,
                        262142,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                // Any id not matched above, 14 included, draws the download content. That is a 16
                // dp arrow icon with a null content description, a 6 dp gap and the download
                // label, placed in order by the enclosing row.
                val icon = first as RowScopeInstance
                val composer = second as GapComposer
                if (composer.shouldExecute(flags and 1, flags and 17 != 16)) {
                    IconKt.Icon_ww6aTOc_2(
                        XIcons.arrowDown,
                        null,
                        Modifier.size(16.dp),
                        0L,
                        composer,
                        432,
                        8,
                    )
                    SpacerKt.Spacer(composer, Modifier.width(6.dp))
                    TextKt.Text_Nvy7gAk(
                        BundleKt.stringResource(R.string.update_modal_download, composer),
                        null,
                        0L,
                        0L,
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
                        0,
                        0,
                        262142,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
