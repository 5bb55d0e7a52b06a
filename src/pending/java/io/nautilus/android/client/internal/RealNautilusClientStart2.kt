package io.nautilus.android.client.internal

import io.nautilus.android.client.CoreState
import io.nautilus.android.client.KernelOverrides
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.ffi.Envelope
import io.nautilus.android.client.ffi.NautilusFfi
import java.util.concurrent.CancellationException

/**
 * Starts the core with [config] and the TUN file descriptor [fd].
 *
 * State transitions: [io.nautilus.android.client.CoreState.Starting] ->
 * [io.nautilus.android.client.CoreState.Running] on success; any other throw triggers
 * a best-effort [NautilusFfi.nativeStop] and a [io.nautilus.android.client.CoreState.Error]
 * emission before it is rethrown. Caches the encoded config and overrides in
 * [RealNautilusClient.startConfig] and [RealNautilusClient.startOverrides].
 *
 * Threading: runs on `Dispatchers.IO` serialised by `lifecycleMutex`.
 */
suspend fun RealNautilusClient.start(fd: Int, overrides: KernelOverrides?, config: String) {
  onIoSerialized {
    bus.publish(CoreState.Starting)
    runCatching {
      val encodedOverrides = buildStartOverrides(fd, overrides)
      // The caches are set before nativeStart and are not restored on failure, unlike in reload.
      startOverrides = encodedOverrides
      val encodedConfig = config.toByteArray(Charsets.UTF_8)
      startConfig = encodedConfig
      Envelope.checkOk(NautilusFfi.nativeStart(encodedConfig, encodedOverrides))
      bus.publish(CoreState.Running)
    }.onFailure { err ->
      if (err is CancellationException) throw err
      // Reached only for non-cancellation failures. A failing stop is swallowed so the original
      // error is the one rethrown.
      runCatching { NautilusFfi.nativeStop() }
      bus.publish(
        CoreState.Error(
          AppFault.Unknown,
          err.message ?: "start failed",
        ),
      )
      throw err
    }
  }
}
/**
 * Reloads the core with the new [config], TUN descriptor [fd] and [overrides].
 *
 * State transitions: [io.nautilus.android.client.CoreState.Starting] ->
 * [io.nautilus.android.client.CoreState.Running] on success;
 * [io.nautilus.android.client.CoreState.Standby] on failure, in which case the
 * previously cached config and overrides are restored before the error is rethrown.
 */
suspend fun RealNautilusClient.reload(fd: Int, overrides: KernelOverrides?, config: String) {
  onIoSerialized {
    bus.publish(CoreState.Starting)
    // Captured before runCatching, so a throw while encoding also restores the prior values.
    val priorStartOverrides = startOverrides
    val priorStartConfig = startConfig
    runCatching {
      val encodedOverrides = buildStartOverrides(fd, overrides)
      startOverrides = encodedOverrides
      val encodedConfig = config.toByteArray(Charsets.UTF_8)
      startConfig = encodedConfig
      Envelope.checkOk(NautilusFfi.nativeReload(encodedConfig, encodedOverrides))
      bus.publish(CoreState.Running)
    }.onFailure { err ->
      if (err is CancellationException) throw err
      startOverrides = priorStartOverrides
      startConfig = priorStartConfig
      // Failure publishes Standby, not Error, and does not call nativeStop.
      bus.publish(CoreState.Standby)
      throw err
    }
  }
}
