/*
 * Holds the saved state of a suspended SnapshotCache.read call: the value it resumes with and a
 * label marking where it stopped.
 */
package io.nautilus.android.client.panel.subscription;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DataStoreSyncIntervalStore$read$1 extends ContinuationImpl {
    public int label;
    public Object result;
    public final SnapshotCache cache;

    public DataStoreSyncIntervalStore$read$1(SnapshotCache cache, ContinuationImpl continuation) {
        super(continuation);
        this.cache = cache;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit tells the resumed function that it is being re-entered.
        label |= Integer.MIN_VALUE;
        // Handing itself back lets read resume from this saved state rather than start afresh.
        return cache.read(this);
    }
}
