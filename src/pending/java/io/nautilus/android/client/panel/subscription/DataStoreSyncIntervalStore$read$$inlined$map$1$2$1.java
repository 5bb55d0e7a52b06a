/*
 * Holds the saved state of a suspended emit on DefaultSubscriptionSync$activate$3$2: the resumed
 * value and a label. On resumption it calls the owner's emit again with itself.
 */
package io.nautilus.android.client.panel.subscription;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DataStoreSyncIntervalStore$read$$inlined$map$1$2$1 extends ContinuationImpl {
    public int label;
    public Object result;
    /**
     * The collector whose emit suspended; invokeSuspend calls back into it.
     */
    public final DefaultSubscriptionSync$activate$3$2 owner;

    public DataStoreSyncIntervalStore$read$$inlined$map$1$2$1(DefaultSubscriptionSync$activate$3$2 owner,
            Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells the resumed function that it is being re-entered.
        label |= Integer.MIN_VALUE;
        return owner.emit(null, this);
    }
}
