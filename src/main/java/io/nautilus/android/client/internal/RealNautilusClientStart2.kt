package io.nautilus.android.client.internal

import io.nautilus.android.client.CoreState
import io.nautilus.android.client.KernelOverrides
import io.nautilus.android.client.fault.AppFault
import io.nautilus.android.client.ffi.Envelope
import io.nautilus.android.client.ffi.NautilusFfi
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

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
      Envelope.checkOk(NautilusFfi.INSTANCE.nativeStart(encodedConfig, encodedOverrides))
      bus.publish(CoreState.Running)
    }.onFailure { err ->
      if (err is CancellationException) throw err
      // Reached only for non-cancellation failures. A failing stop is swallowed so the original
      // error is the one rethrown.
      runCatching { NautilusFfi.INSTANCE.nativeStop() }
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
      Envelope.checkOk(NautilusFfi.INSTANCE.nativeReload(encodedConfig, encodedOverrides))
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

/**
 * Starts the core with [config] and no TUN yet, for standby: its proxies can be listed and probed
 * before the user connects, and a later [reload] with the TUN promotes it to Running. Publishes
 * [CoreState.Standby]; a config the core refuses throws and leaves the state as it was.
 */
suspend fun RealNautilusClient.standby(config: String) {
  onIoSerialized {
    val encodedOverrides = buildStartOverrides(-1, null)
    val encodedConfig = config.toByteArray(Charsets.UTF_8)
    Envelope.checkOk(NautilusFfi.INSTANCE.nativeStart(encodedConfig, encodedOverrides))
    startOverrides = encodedOverrides
    startConfig = encodedConfig
    bus.publish(CoreState.Standby)
  }
}

/**
 * Swaps the running core's config for [config], keeping the TUN and overrides it started with. The
 * caller holds [RealNautilusClient.lifecycleMutex] ([RealNautilusClient.onIoSerialized]); a config
 * the core refuses throws and leaves the old one running.
 */
fun RealNautilusClient.reloadSubscription(config: String) {
  val encodedConfig = config.toByteArray(Charsets.UTF_8)
  Envelope.checkOk(NautilusFfi.INSTANCE.nativeReload(encodedConfig, startOverrides))
  startConfig = encodedConfig
}

/**
 * Stops the core. A failed native stop is only logged; [CoreState.Stopped] is published either
 * way, so the app never stays in Running after a stop.
 */
suspend fun RealNautilusClient.stop() {
  onIoSerialized {
    runCatching { Envelope.checkOk(NautilusFfi.INSTANCE.nativeStop()) }
      .onFailure { Log.w("NautilusClient", "stop failed", it) }
    bus.publish(CoreState.Stopped)
  }
}

/**
 * Encodes the start overrides, the second argument of `nativeStart` / `nativeReload`, as a JSON
 * object: the TUN descriptor `tun-fd`, then, when [overrides] is given, its fields in kebab case,
 * with the rules to prepend as `{type, payload, proxy}` objects like `get_rules` returns.
 */
private fun RealNautilusClient.buildStartOverrides(fd: Int, overrides: KernelOverrides?): ByteArray {
  val fields = linkedMapOf<String, JsonElement>("tun-fd" to JsonPrimitive(fd))
  if (overrides != null) {
    fields["mtu"] = JsonPrimitive(overrides.mtu)
    fields["skip-cert-verify"] = JsonPrimitive(overrides.skipCertVerify)
    fields["force-udp"] = JsonPrimitive(overrides.forceUdp)
    overrides.ipv6?.let { fields["ipv6"] = JsonPrimitive(it) }
    overrides.clientFingerprint?.let { fields["client-fingerprint"] = JsonPrimitive(it) }
    fields["rules-prepend"] = JsonArray(
      overrides.rulesPrepend.map { rule ->
        JsonObject(mapOf("type" to JsonPrimitive(rule.type), "payload" to JsonPrimitive(rule.payload), "proxy" to JsonPrimitive(rule.proxy)))
      },
    )
    fields["mode"] = JsonPrimitive(overrides.mode)
  }
  return json.encodeToString(JsonObject.serializer(), JsonObject(fields)).toByteArray(Charsets.UTF_8)
}
