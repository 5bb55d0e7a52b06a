/*
 * Implements a flow whose behaviour depends on kind. For kinds 0 to 5 it collects upstream through
 * a collector object built around owner. For 6 and 7 it runs an action after or before collecting
 * a flow, and for 8 it stops collecting when its own predicate collector aborts. For 9 and any
 * other value it combines an array of flows. The suspending cases 6, 7 and 8 keep their progress
 * in a continuation frame whose label records the pending step, so a resumed call re-enters at
 * that step, and every throwable leaves through rethrow unchanged.
 */
package io.nautilus.android.viewmodel;

import androidx.compose.runtime.Recomposer$join$2;
import androidx.datastore.core.DataStoreImpl$data$1$1;
import androidx.datastore.core.DataStoreImpl$data$1$5;

import io.nautilus.android.client.internal.RealNautilusClient;
import io.nautilus.android.client.panel.subscription.DefaultSubscriptionSync;

import kotlin.Function;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function5;

import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.FlowKt__EmittersKt$onCompletion$$inlined$unsafeFlow$1$1;
import kotlinx.coroutines.flow.FlowKt__EmittersKt$onStart$$inlined$unsafeFlow$1$1;
import kotlinx.coroutines.flow.FlowKt__LimitKt$drop$2$1;
import kotlinx.coroutines.flow.FlowKt__LimitKt$takeWhile$$inlined$unsafeFlow$1$1;
import kotlinx.coroutines.flow.FlowKt__ZipKt$combine$$inlined$unsafeFlow$1;
import kotlinx.coroutines.flow.FlowKt__ZipKt$combine$1$1;
import kotlinx.coroutines.flow.SafeFlow;
import kotlinx.coroutines.flow.ThrowingCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;
import kotlinx.coroutines.flow.internal.CombineKt;
import kotlinx.coroutines.flow.internal.SafeCollector;

import okio.Buffer$$ExternalSyntheticBUOutline0;

/**
 * Several flow operators compiled into one class; {@code kind} selects the operator,
 * {@code upstream} is the source it reads from and {@code owner} the object it works for.
 */
public final class RoutingViewModel$special$$inlined$map$1 implements Flow {
    /**
     * Chooses the branch in collect: 0 to 9 each have their own case, and any other value,
     * negative ones included, falls to the default combine.
     */
    public final int kind;
    /**
     * Cast according to kind in collect: a combine flow for 0 and 5, a Flow for 1 to 4, a SafeFlow
     * for 6, the start action for 7, another instance of this class for 8, and an array of flows
     * for 9 and the default.
     */
    public final Object upstream;
    /**
     * Also cast according to kind: the view model, client or sync object given to the collector in
     * 0 to 5, the completion action for 6, the flow collected after the start action for 7, the
     * object given to the predicate collector for 8, and the transform for the combining cases.
     */
    public final Object owner;

    /**
     * Stores its arguments without checking them; a kind that disagrees with the types of upstream
     * or owner only fails, with a ClassCastException, once collect runs.
     */
    public RoutingViewModel$special$$inlined$map$1(int kind, Object upstream, Object owner) {
        this.kind = kind;
        this.upstream = upstream;
        this.owner = owner;
    }

    /**
     * Follows the suspend convention: it returns COROUTINE_SUSPENDED while a step is still waiting
     * and Unit once collection has finished, so a caller must pass the marker on rather than treat
     * it as a result.
     */
    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        try {
            // Starts as the caller's collector; the resumed branches in cases 6 and 7 replace it
            // with the collector saved in frame.L$2 before suspending.
            FlowCollector downstream = collector;
            // Carried through frame.I$0 across each suspension point in cases 6 and 7.
            int flag = 0;
            Object unit = Unit.INSTANCE;
            // The marker a suspending call returns instead of a result; each case compares against
            // it to decide whether to hand it upward.
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            switch (kind) {
                case 0:
                    {
                        // Collects the combined upstream through a FlowKt__LimitKt$drop$2$1 that
                        // receives the caller's collector and the RoutingViewModel owner; what
                        // reaches the caller is up to that collector.
                        Object value = ((FlowKt__ZipKt$combine$$inlined$unsafeFlow$1) upstream)
                                .collect(new FlowKt__LimitKt$drop$2$1(collector, (RoutingViewModel) owner, 8),
                                continuation);
                        // A suspended collect hands the marker up; otherwise the upstream has
                        // ended and the result is Unit.
                        return value == suspended ? value : unit;
                    }
                case 1:
                    {
                        // Same pattern over a plain Flow, collected through a
                        // ProvidersViewModel$special$$inlined$map$1$2 built from the caller's
                        // collector and the RealNautilusClient owner.
                        Object value = ((Flow) upstream)
                                .collect(new ProvidersViewModel$special$$inlined$map$1$2(collector,
                                (RealNautilusClient) owner, 2), continuation);
                        return value == suspended ? value : unit;
                    }
                case 2:
                    {
                        // As in case 0 but over a plain Flow, with the DefaultSubscriptionSync
                        // owner.
                        Object value = ((Flow) upstream)
                                .collect(new FlowKt__LimitKt$drop$2$1(collector, (DefaultSubscriptionSync) owner, 5),
                                continuation);
                        return value == suspended ? value : unit;
                    }
                case 3:
                    {
                        // A plain Flow again, collected through a
                        // ProvidersViewModel$special$$inlined$map$1$2 around the
                        // ConnectionViewModel owner.
                        Object value = ((Flow) upstream)
                                .collect(new ProvidersViewModel$special$$inlined$map$1$2(collector,
                                (ConnectionViewModel) owner, 7), continuation);
                        return value == suspended ? value : unit;
                    }
                case 4:
                    {
                        // A plain Flow collected through a FlowKt__LimitKt$drop$2$1 around the
                        // HomeViewModel owner.
                        Object value = ((Flow) upstream)
                                .collect(new FlowKt__LimitKt$drop$2$1(collector, (HomeViewModel) owner, 7), continuation);
                        return value == suspended ? value : unit;
                    }
                case 5:
                    {
                        // Like case 0, a combined upstream, here with the
                        // SubscriptionPlanViewModel owner.
                        Object value = ((FlowKt__ZipKt$combine$$inlined$unsafeFlow$1) upstream)
                                .collect(new FlowKt__LimitKt$drop$2$1(collector, (SubscriptionPlanViewModel) owner, 9),
                                continuation);
                        return value == suspended ? value : unit;
                    }
                case 6:
                    {
                        // onCompletion: runs the action after the upstream finishes or fails
                        DataStoreImpl$data$1$5 action = (DataStoreImpl$data$1$5) owner;
                        // The frame keeps this branch's state between calls: label names the
                        // pending step, L$2 the collector, L$3 the failure or completion
                        // collector, I$0 the flag, and result what the awaited call produced.
                        FlowKt__EmittersKt$onCompletion$$inlined$unsafeFlow$1$1 frame;
                        resume: {
                            // When the continuation is already a frame of this type with the high
                            // bit of label set, that frame is reused with the bit cleared by
                            // subtracting Integer.MIN_VALUE; otherwise a new frame wraps the
                            // caller's continuation.
                            if (continuation instanceof FlowKt__EmittersKt$onCompletion$$inlined$unsafeFlow$1$1) {
                                frame = (FlowKt__EmittersKt$onCompletion$$inlined$unsafeFlow$1$1) continuation;
                                int label = frame.label;
                                if ((label & 0x80000000) != 0) {
                                    frame.label = label - Integer.MIN_VALUE;
                                    break resume;
                                }
                            }
                            frame = new FlowKt__EmittersKt$onCompletion$$inlined$unsafeFlow$1$1(this, continuation);
                        }
                        Object result = frame.result;
                        int label = frame.label;
                        SafeCollector completionCollector;
                        finished: {
                            collected: {
                                Throwable failure;
                                // Label 0 is the first entry, 1 resumes after the upstream
                                // collect, 2 after the action ran for a failure and 3 after the
                                // action ran on normal completion.
                                if (label != 0) {
                                    if (label != 1) {
                                        if (label == 2) {
                                            failure = (Throwable) frame.L$3;
                                            // If the action itself failed, that exception escapes
                                            // here; otherwise the upstream failure saved in L$3 is
                                            // thrown, so a failed upstream never completes
                                            // normally.
                                            ResultKt.throwOnFailure(result);
                                            throw failure;
                                        }
                                        if (label == 3) {
                                            completionCollector = (SafeCollector) frame.L$3;
                                            try {
                                                // A failure from the action still releases the
                                                // completion collector before propagating, as on the
                                                // first-call path below.
                                                ResultKt.throwOnFailure(result);
                                                break finished;
                                            } catch (Throwable e) {
                                                completionCollector.releaseIntercepted();
                                                throw e;
                                            }
                                        }
                                        // Any label other than 0 to 3 lands here.
                                        Buffer$$ExternalSyntheticBUOutline0.m$1("call to 'resume' before 'invoke' with coroutine");
                                        return null;
                                    }
                                    // Resuming after the upstream collect: flag and downstream are
                                    // restored, and a failed result is treated as an upstream
                                    // failure.
                                    flag = frame.I$0;
                                    downstream = frame.L$2;
                                    try {
                                        ResultKt.throwOnFailure(result);
                                        break collected;
                                    } catch (Throwable e) {
                                        failure = e;
                                    }
                                } else {
                                    ResultKt.throwOnFailure(result);
                                    try {
                                        // First entry: the upstream is collected straight into the
                                        // caller's collector, with label 1 and the collector
                                        // recorded first so a suspended collect can resume here.
                                        SafeFlow flow = (SafeFlow) upstream;
                                        frame.L$2 = collector;
                                        frame.I$0 = 0;
                                        frame.label = 1;
                                        if (flow.collect(collector, frame) == suspended) {
                                            return suspended;
                                        }
                                        break collected;
                                    } catch (Throwable e) {
                                        failure = e;
                                    }
                                }
                                // Upstream failed: the action is invoked through invokeSafely with
                                // a ThrowingCollector built from the failure and the failure
                                // itself, and the failure is rethrown whether or not that call
                                // suspends.
                                ThrowingCollector throwingCollector = new ThrowingCollector(failure);
                                frame.L$2 = null;
                                frame.L$3 = failure;
                                frame.I$0 = flag;
                                frame.label = 2;
                                if (FlowKt._access$invokeSafely$FlowKt__EmittersKt(throwingCollector, action, failure, frame) != suspended) {
                                    throw failure;
                                }
                                return suspended;
                            }
                            // Upstream ended normally: the action runs with a null cause and a
                            // SafeCollector over the caller's collector, kept in L$3 under label 3
                            // so it can still be released after a resume.
                            completionCollector = new SafeCollector(downstream, frame.getContext());
                            Object value;
                            try {
                                frame.L$2 = null;
                                frame.L$3 = completionCollector;
                                frame.I$0 = flag;
                                frame.label = 3;
                                value = action.invoke(completionCollector, null, frame);
                            } catch (Throwable e) {
                                completionCollector.releaseIntercepted();
                                throw e;
                            }
                            if (value == suspended) {
                                return suspended;
                            }
                        }
                        // The SafeCollector is released once the action is done, on both the
                        // direct and the resumed path.
                        completionCollector.releaseIntercepted();
                        return unit;
                    }
                case 7:
                    {
                        // onStart: runs the action before collecting the flow held in owner
                        FlowKt__EmittersKt$onStart$$inlined$unsafeFlow$1$1 frame;
                        // Same frame reuse test as case 6, for the onStart frame type.
                        resume: {
                            if (continuation instanceof FlowKt__EmittersKt$onStart$$inlined$unsafeFlow$1$1) {
                                frame = (FlowKt__EmittersKt$onStart$$inlined$unsafeFlow$1$1) continuation;
                                int label = frame.label;
                                if ((label & 0x80000000) != 0) {
                                    frame.label = label - Integer.MIN_VALUE;
                                    break resume;
                                }
                            }
                            frame = new FlowKt__EmittersKt$onStart$$inlined$unsafeFlow$1$1(this, continuation);
                        }
                        Object result = frame.result;
                        int label = frame.label;
                        SafeCollector startCollector;
                        started: {
                            // Label 1 resumes after the start action and label 2 after the owner
                            // flow was collected; any other nonzero label lands in the report
                            // below.
                            if (label != 0) {
                                if (label != 1) {
                                    if (label == 2) {
                                        ResultKt.throwOnFailure(result);
                                        return unit;
                                    }
                                    Buffer$$ExternalSyntheticBUOutline0.m$1("call to 'resume' before 'invoke' with coroutine");
                                    return null;
                                }
                                flag = frame.I$0;
                                // Restoring the SafeCollector lets a failed action release it
                                // before the error propagates.
                                startCollector = frame.L$3;
                                downstream = frame.L$2;
                                try {
                                    ResultKt.throwOnFailure(result);
                                    break started;
                                } catch (Throwable e) {
                                    startCollector.releaseIntercepted();
                                    throw e;
                                }
                            }
                            ResultKt.throwOnFailure(result);
                            // The start action runs against a SafeCollector over the caller's
                            // collector, and the action object comes from upstream rather than
                            // owner.
                            startCollector = new SafeCollector(collector, frame.getContext());
                            Object value;
                            try {
                                DataStoreImpl$data$1$1 action = (DataStoreImpl$data$1$1) upstream;
                                frame.L$2 = collector;
                                frame.L$3 = startCollector;
                                frame.I$0 = 0;
                                frame.label = 1;
                                value = action.invoke(startCollector, frame);
                            } catch (Throwable e) {
                                startCollector.releaseIntercepted();
                                throw e;
                            }
                            if (value == suspended) {
                                return suspended;
                            }
                        }
                        // The start collector is released before the main collection begins, and
                        // the frame slots are cleared so label 2 holds no stale references.
                        startCollector.releaseIntercepted();
                        Flow flow = (Flow) owner;
                        frame.L$2 = null;
                        frame.L$3 = null;
                        frame.I$0 = flag;
                        frame.label = 2;
                        // Emissions from the owner flow go straight to downstream, after anything
                        // the start action emitted.
                        if (flow.collect(downstream, frame) == suspended) {
                            return suspended;
                        }
                        return unit;
                    }
                case 8:
                    {
                        // takeWhile: collection stops once the predicate collector aborts
                        FlowKt__LimitKt$takeWhile$$inlined$unsafeFlow$1$1 frame;
                        // Same frame reuse test as the other suspending cases.
                        resume: {
                            if (continuation instanceof FlowKt__LimitKt$takeWhile$$inlined$unsafeFlow$1$1) {
                                frame = (FlowKt__LimitKt$takeWhile$$inlined$unsafeFlow$1$1) continuation;
                                int label = frame.label;
                                if ((label & 0x80000000) != 0) {
                                    frame.label = label - Integer.MIN_VALUE;
                                    break resume;
                                }
                            }
                            frame = new FlowKt__LimitKt$takeWhile$$inlined$unsafeFlow$1$1(this, continuation);
                        }
                        Object result = frame.result;
                        int label = frame.label;
                        taken: {
                            FlowKt__LimitKt$drop$2$1 predicateCollector;
                            AbortFlowException abort;
                            // Label 1 resumes after the source collect, and an abort from the
                            // resumed collect is caught the same way as one from the first call;
                            // any other nonzero label lands in the report below.
                            if (label != 0) {
                                if (label != 1) {
                                    Buffer$$ExternalSyntheticBUOutline0.m$1("call to 'resume' before 'invoke' with coroutine");
                                    return null;
                                }
                                predicateCollector = frame.L$5;
                                try {
                                    ResultKt.throwOnFailure(result);
                                    break taken;
                                } catch (AbortFlowException e) {
                                    abort = e;
                                }
                            } else {
                                ResultKt.throwOnFailure(result);
                                // The source is another instance of this class, collected through
                                // a predicate collector built from the Recomposer$join$2 owner and
                                // the caller's collector.
                                RoutingViewModel$special$$inlined$map$1 source = (RoutingViewModel$special$$inlined$map$1) upstream;
                                predicateCollector = new FlowKt__LimitKt$drop$2$1(10, (Recomposer$join$2) owner, collector);
                                try {
                                    // The predicate collector is saved in L$5 before collecting so
                                    // the resumed path can compare it with an abort's owner.
                                    frame.L$5 = predicateCollector;
                                    frame.label = 1;
                                    if (source.collect(predicateCollector, frame) == suspended) {
                                        return suspended;
                                    }
                                    break taken;
                                } catch (AbortFlowException e) {
                                    abort = e;
                                }
                            }
                            // An abort raised by another collector is passed on
                            if (abort.owner != predicateCollector) {
                                throw abort;
                            }
                            // An abort from this branch's own collector is the normal stop;
                            // ensureActive still throws if the coroutine's job was cancelled
                            // meanwhile, and otherwise the flow ends with Unit.
                            CoroutineContext context = frame.getContext();
                            JobKt.ensureActive(context);
                        }
                        return unit;
                    }
                case 9:
                    {
                        // Combines the flows in upstream through combineInternal, with a
                        // FlowKt__ZipKt$combine$1$1 built from the owner's Function5 and the
                        // caller's collector.
                        Flow[] flows = (Flow[]) upstream;
                        Object value = CombineKt.combineInternal(continuation,
                                new FlowKt__ZipKt$combine$1$1(null, (Function5) owner, 4), collector, flows);
                        return value == suspended ? value : unit;
                    }
                default:
                    {
                        // Reached for 10 and any other unlisted kind: the same combine, with the
                        // FlowKt__ZipKt$combine$1$1 built from a LogViewModel$state$1 owner.
                        Flow[] flows = (Flow[]) upstream;
                        Object value = CombineKt.combineInternal(continuation,
                                new FlowKt__ZipKt$combine$1$1((Continuation) null, (Function) (LogViewModel$state$1) owner,
                                5), collector, flows);
                        return value == suspended ? value : unit;
                    }
            }
        } catch (Throwable thrown) {
            // Every throwable from a case, checked or not, leaves unchanged through rethrow; the
            // throw keyword here is never reached, since rethrow itself throws.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is,
        // without being wrapped.
        throw (T) thrown;
    }
}
