package io.nautilus.android.service

import io.nautilus.android.viewmodel.ProvidersMapCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [Flow] that maps the values of [upstream] into [collector].
 *
 * [classId] selects the mapping: 0 collects through a
 * [ProvidersMapCollector] of kind 5, any other value through one of kind 6.
 */
internal class CoordinationFlow(
    private val upstream: Flow<Any?>,
    private val classId: Int,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Each collect wraps the downstream collector afresh; only 0 selects kind 5, every other
        // value, negatives included, selects kind 6.
        when (classId) {
            0 -> upstream.collect(ProvidersMapCollector(collector, classId = 5))
            else -> upstream.collect(ProvidersMapCollector(collector, classId = 6))
        }
    }
}
