/*
 * Keeps the suspended frame of emit on NautilusVpnServiceEnsureStandbyReaper11, holding a mutex,
 * the service, an int and a flag across a suspension. On resume it stores the result, sets the top
 * bit of label and calls emit(false, this) on the owner.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.nautilus.android.service

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

import kotlinx.coroutines.sync.Mutex

@Suppress("unused", "ClassName")
internal class NautilusVpnServiceEnsureStandbyReaperEmit1(
    private val owner: NautilusVpnServiceEnsureStandbyReaper11,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
  public var spilledInt: Int = 0

  public var mutex: Mutex? = null

  public var service: NautilusVpnService? = null

  public var spilledFlag: Boolean = false

  public var label: Int = 0

  public var result: Any? = null

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result=result
    label = label or Int.MIN_VALUE;
    return owner.emit(false, this)
  }
}
