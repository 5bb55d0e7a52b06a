/*
 * For each NotifInputs value, chooses a flow of locale-tag and notification-model pairs and emits
 * all of it into the collector. It is a three-argument suspend lambda (collector, value,
 * continuation) whose label drives two states. When live speed is needed it maps the service's
 * traffic flow; otherwise it emits a single model built without traffic. State 0 builds that flow
 * and starts it, and state 1 finishes once it completes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.nautilus.android.service

import kotlin.Pair
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

import okio._SegmentedByteString

@Suppress("unused", "ClassName")
internal class NautilusVpnServiceFlatMapLatest1(
    completion: Continuation<Any?>?,
    private val service: NautilusVpnService,
) : SuspendLambda(3, completion), Function3<Any?, Any?, Any?, Any?> {
  public var collector: FlowCollector<Any?>? = null

  public var value: Any? = null

  public var label: Int = 0

  override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
    @Suppress("UNCHECKED_CAST") val collector = p1 as FlowCollector<Any?>
    @Suppress("UNCHECKED_CAST") val completion = p3 as Continuation<Any?>
    // Each call works on a fresh instance, so separate calls share no label or fields.
    val f=NautilusVpnServiceFlatMapLatest1(completion, service);f.collector=collector;f.value=p2;return f.invokeSuspend(Result.success(Unit))
  }

  override fun invokeSuspend(result: Result<Any?>): Any? {
    val collector = this.collector
    val value = this.value
    when (label) {
      0 -> {
        result.getOrThrow()
        // A value of any other type throws ClassCastException.
        val inputs = value as NotifInputs
        val state = inputs.state
        val settings = inputs.settings
        val screenOn = inputs.screenOn
        val localeTag = inputs.localeTag
        // Live traffic is only followed when the notification needs the current speed.
        val flow: Flow<Any?> =
            if (_SegmentedByteString.needsLiveSpeed(state, settings, screenOn)) {
              NautilusVpnServiceEnsureNotifyCollectorMap1(service.client.trafficFlow, localeTag, state, settings, screenOn, service)
            } else {
              // This uses null traffic, and the service's connect start time is read once for this
              // single emission.
              val model = _SegmentedByteString.resolveNotifModel(state, null, settings, screenOn, service.connectStartWallMs)
              flowOf(Pair(localeTag, model))
            }
        // The values are already held in locals, so the fields are cleared before suspending.
        this.collector = null
        this.value = null
        label = 1
        // Resumes this lambda with label 1 once the inner flow has been collected.
        val collected = (suspend { collector!!.emitAll(flow) }).startCoroutineUninterceptedOrReturn(this)
        // If the inner flow finishes without suspending, control falls through to return Unit.
        if (collected === COROUTINE_SUSPENDED) {
          return COROUTINE_SUSPENDED
        }
      }
      // When resumed, this rethrows any failure from the inner collection.
      1 -> result.getOrThrow()
      else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
    return Unit
  }
}
