/*
 * Resumes a drop operator's emit after it suspends: stores the resumed result, marks the resume in
 * label, and calls emit again with itself as continuation.
 */
package io.nautilus.android.viewmodel

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.`FlowKt__LimitKt$drop$2$1`

class RoutingViewModelSpecialMapDrop(
    private val owner: `FlowKt__LimitKt$drop$2$1`,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {

    private var result: Any? = null
    private var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Setting the sign bit lets emit tell a resumed call from a fresh call.
        this.label = label or Int.MIN_VALUE
        return owner.emit(null, this)
    }
}
