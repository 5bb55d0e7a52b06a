/*
 * Keeps the suspended frame of buildKernelOverrides: the spilled fields hold its locals across a
 * suspension, label holds its resume point and result holds the resumed value. invokeSuspend
 * records the result, sets the top bit of label without touching the lower bits, and re-enters
 * buildKernelOverrides with null arguments and this object as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.nautilus.android.service

import io.nautilus.android.service.tun.PlatformSettingsSnapshot

import kotlin.coroutines.jvm.internal.ContinuationImpl

@Suppress("unused", "ClassName")
internal class NautilusVpnServiceBuildKernelOverrides1(
    private val service: NautilusVpnService,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
  public var spilledInt: Int = 0

  public var spilledSnapshot: PlatformSettingsSnapshot? = null

  public var spilledBoolean: Boolean? = null

  public var spilledString: String? = null

  public var spilledFlag: Boolean = false

  public var spilledSecondFlag: Boolean = false

  public var label: Int = 0

  public var result: Any? = null

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result=result
    label = label or Int.MIN_VALUE;
    return service.buildKernelOverrides(null, null, this)
  }
}
