/*
 * A Flow that wraps another flow. Each collect wraps the downstream collector in a
 * DefaultSubscriptionSync$activate$3$2 and collects the upstream into that wrapper.
 */
package io.nautilus.android.client.panel.subscription;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class DataStoreSyncIntervalStore$read$$inlined$map$1 implements Flow {
    public final Flow unsafeTransform;

    public DataStoreSyncIntervalStore$read$$inlined$map$1(Flow unsafeTransform) {
        this.unsafeTransform = unsafeTransform;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        // Built fresh for each collect, so separate collections share no wrapper.
        DefaultSubscriptionSync$activate$3$2 mapper = new DefaultSubscriptionSync$activate$3$2(1, collector);
        Object outcome = unsafeTransform.collect(mapper, continuation);
        // A suspended upstream must return this marker so the caller suspends too. Any other
        // outcome ends as Unit.
        if (outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return outcome;
        }
        return Unit.INSTANCE;
    }
}
