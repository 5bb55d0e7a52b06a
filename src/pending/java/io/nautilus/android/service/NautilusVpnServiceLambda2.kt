package io.nautilus.android.service

import io.nautilus.android.service.tun.PlatformSettingsSnapshot

/**
 * Returns the descriptor as well as storing it, so the caller gets the value the service now
 * holds.
 */
@Suppress("unused", "ClassName")
internal class NautilusVpnServiceLambda2(
    private val service: NautilusVpnService,
    private val snapshot: PlatformSettingsSnapshot,
    private val classId: Int,
) : Function0<Any> {
  // Every classId runs the same body: bring up the TUN and remember its descriptor.
  override fun invoke(): Any =
run {val v=service.establishTun(snapshot);service.currentTunFd=v;v}
}
