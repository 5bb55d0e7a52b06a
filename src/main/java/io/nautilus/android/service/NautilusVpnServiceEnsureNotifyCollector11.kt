/*
 * Packs a notify state, notification settings, a screen-on flag and a locale tag into a
 * NotifInputs record, as a suspend function of five arguments whose last is the continuation.
 * invoke builds a fresh instance per call, copies the four values into its fields and runs
 * invokeSuspend at once. Since that never suspends, the record is returned directly to the caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.nautilus.android.service

import io.nautilus.android.service.notification.NotificationSettings
import io.nautilus.android.service.notification.NotifyState

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

@Suppress("unused", "ClassName")
internal class NautilusVpnServiceEnsureNotifyCollector11(arity: Int, completion: Continuation<Any?>?) :
    SuspendLambda(arity, completion), Function5<Any?, Any?, Any?, Any?, Any?, Any?> {
  public var state: NotifyState? = null

  public var settings: NotificationSettings? = null

  public var screenOn: Boolean = false

  public var localeTag: String? = null

  override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?): Any? {
    val state = p1 as NotifyState?
    val settings = p2 as NotificationSettings?
    val screenOn = p3 as Boolean
    val localeTag = p4 as String?
    @Suppress("UNCHECKED_CAST") val completion = p5 as Continuation<Any?>
    val f=NautilusVpnServiceEnsureNotifyCollector11(5, completion);f.state=state;f.settings=settings;f.screenOn=screenOn;f.localeTag=localeTag;return f.invokeSuspend(Result.success(Unit))
  }

  override fun invokeSuspend(result: Result<Any?>): Any {
    val state = this.state
    val settings = this.settings
    val screenOn = this.screenOn
    val localeTag = this.localeTag
    result.getOrThrow()
    // A null state, settings or locale tag throws NullPointerException here.
    return NotifInputs(state!!,settings!!,screenOn,localeTag!!)
  }
}
