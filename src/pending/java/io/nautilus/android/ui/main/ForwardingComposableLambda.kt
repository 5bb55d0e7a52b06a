/*
 * Stores the arguments for one of two composable calls and replays that call when invoked with a
 * Composer. Which constructor ran fixes the variant, and the variant picks the target. The untyped
 * payload and secondPayload fields are cast back to their variant's types in invoke, so each
 * constructor must store exactly what its branch casts.
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString

/**
 * Restart callback that re-invokes [DeviceVerifyEmailDialog] (variant 0) or [ResourceLinkRow] (variant 1)
 * with the captured arguments.
 */
class ForwardingComposableLambda : (Composer, Int) -> Unit {
    /**
     * The first constructor sets 0 and the second sets 1. invoke sends any non-zero value to the
     * ResourceLinkRow branch.
     */
    val variant: Int
    /**
     * In variant 1 this holds the changed flags given to the constructor.
     */
    val firstInt: Int
    val secondInt: Int
    val flag: Boolean
    val text: String?
    val action: () -> Unit
    /**
     * This is a shared slot: a (String) -> Unit in variant 0 and an AnnotatedString in variant 1.
     */
    val payload: Any?
    val secondPayload: Any?

    constructor(
        firstInt: Int,
        secondInt: Int,
        flag: Boolean,
        text: String?,
        action: () -> Unit,
        valueAction: (String) -> Unit,
        secondAction: () -> Unit,
        tag: Int,
    ) {
        this.variant = 0
        this.firstInt = firstInt
        this.secondInt = secondInt
        this.flag = flag
        this.text = text
        this.action = action
        this.payload = valueAction
        this.secondPayload = secondAction
    }

    constructor(
        icon: ImageVector,
        text: String,
        annotated: AnnotatedString,
        action: () -> Unit,
        flag: Boolean,
        changed: Int,
        defaults: Int,
    ) {
        this.variant = 1
        this.secondPayload = icon
        this.text = text
        this.payload = annotated
        this.action = action
        this.flag = flag
        this.firstInt = changed
        this.secondInt = defaults
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        when (variant) {
            0 -> {
                val valueAction = payload as (String) -> Unit
                val secondAction = secondPayload as () -> Unit
                // These flags come from a fixed 1, not from the changed argument of invoke.
                val flags = updateChangedFlags(1)
                DeviceVerifyEmailDialog(
                    firstInt, secondInt, flag, text, action, valueAction, secondAction, composer, flags,
                )
            }
            else -> {
                val icon = secondPayload as ImageVector
                val annotated = payload as AnnotatedString
                // The lowest bit of the stored flags is forced on. For example, a stored 4 becomes
                // 5 before it is passed to updateChangedFlags.
                val flags = updateChangedFlags(firstInt or 1)
                ResourceLinkRow(icon, text, annotated, action, flag, composer, flags, secondInt)
            }
        }
    }
}
