/*
 * Either shows AuthErrorSlot for a text and index (kind 0) or draws one item of a lazy list by its
 * global index (kind 1), each exposed as a parameterless composable. The suppression lets the code
 * reach members of LazyListItemProviderImpl that are not visible outside Compose.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.nautilus.android.ui.main

import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import io.nautilus.android.ui.components.UiText

/**
 * [kind] 为 0 时调用 [AuthErrorSlot]；否则渲染惰性列表中第 [index] 个条目。
 */
internal class ItemContent private constructor(
    private val target: Any,
    private val index: Int,
    private val kind: Int,
) : @Composable () -> Unit {
    constructor(text: UiText, index: Int, unused: Int) : this(text as Any, index, 0)

    constructor(impl: LazyListItemProviderImpl, index: Int) : this(impl, index, 1)

    @Composable
    override fun invoke() {
        when (kind) {
            0 -> AuthErrorSlot(target as UiText, index)
            else -> {
                val impl = target as LazyListItemProviderImpl
                // The lookup by global index returns the interval that holds that item; for
                // example, index 13 in an interval starting at 10 gives local index 3.
                val interval = impl.intervalContent.intervals[index]
                // 条目在所属区间内的下标
                val localIndex = index - interval.startIndex
                val content = interval.value.scope as ComposableLambdaImpl
                content.invoke(impl.itemScope, localIndex, currentComposer, 0)
            }
        }
    }
}
