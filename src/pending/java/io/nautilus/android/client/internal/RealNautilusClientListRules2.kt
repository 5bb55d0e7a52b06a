package io.nautilus.android.client.internal

import android.util.Log
import io.nautilus.android.client.RuleInfo
import io.nautilus.android.client.RuleProviderInfo
import io.nautilus.android.client.ffi.Envelope
import io.nautilus.android.client.ffi.NautilusFfi
import io.nautilus.android.client.panel.nodes.ProxySnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.CancellationException

/**
 * Read and notification calls into the core. Each call runs on `Dispatchers.IO`;
 * failures fall back to an empty result or are logged.
 */
suspend fun RealNautilusClient.listRules(): List<RuleInfo> =
  withContext(Dispatchers.IO) {
    // A missing "rules" key gives an empty list; any failure also yields an empty list.
    kotlin.runCatching {
      NautilusFfi.nativeInvoke(
        buildInvokeRequest("get_rules", "get_rules", emptyMap()),
      ).let { Envelope.dataObject(it)["rules"]?.jsonArray ?: JsonArray(emptyList()) }
        .map { element ->
          val node = element.jsonObject
          // Missing fields become empty strings rather than dropping the rule.
          RuleInfo(
            type = node["type"]?.jsonPrimitive?.content.orEmpty(),
            payload = node["payload"]?.jsonPrimitive?.content.orEmpty(),
            proxy = node["proxy"]?.jsonPrimitive?.content.orEmpty(),
          )
        }
    }.getOrDefault(emptyList())
  }

suspend fun RealNautilusClient.closeAllConnections() {
  withContext(Dispatchers.IO) {
    // Failures are logged only; callers get no signal.
    runCatching {
      NautilusFfi.nativeInvoke(
        buildInvokeRequest("close_connections", "close_connections", emptyMap()),
      )
    }.onFailure { Log.w("NautilusClient", "closeAllConnections failed", it) }
  }
}
/**
 * Retrieves the proxy inventory; falls back to an empty snapshot on failure,
 * while cancellation propagates.
 */
suspend fun RealNautilusClient.getProxies(): ProxySnapshot = withContext(Dispatchers.IO) {
  // The same empty map is both the request data and a field of the fallback snapshot.
  val data = emptyMap<String, JsonElement>()
  runCatching {
    fromProxiesData(Envelope.dataObject(NautilusFfi.nativeInvoke(buildInvokeRequest("get_proxies", "get_proxies", data))))
  }
    .onFailure { if (it is CancellationException) throw it }
    .getOrDefault(ProxySnapshot(null, null, emptyList(), data, emptyList(), false, null))
}
suspend fun RealNautilusClient.getRuleProviders(): List<RuleProviderInfo> = withContext(Dispatchers.IO) {
  val data = emptyMap<String, JsonElement>()
  runCatching {
    // A missing "providers" object yields an empty list.
    Envelope.dataObject(NautilusFfi.nativeInvoke(buildInvokeRequest("get_rule_providers", "get_rule_providers", data)))["providers"]
      ?.jsonObject
      .orEmpty()
      .map { (name, element) ->
        val node = element.jsonObject
        // A missing or non-numeric ruleCount becomes 0. The result is sorted by name because the
        // source object's key order is not relied on.
        RuleProviderInfo(
          name = name,
          behavior = node["behavior"]?.jsonPrimitive?.content.orEmpty(),
          ruleCount = node["ruleCount"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
          updatedAt = node["updatedAt"]?.jsonPrimitive?.content.orEmpty(),
          vehicleType = node["vehicleType"]?.jsonPrimitive?.content.orEmpty(),
        )
      }
      .sortedBy(RuleProviderInfo::name)
  }.getOrDefault(emptyList())
}
suspend fun RealNautilusClient.notifyNetworkChanged() {
  withContext(Dispatchers.IO) {
    // Failures are logged only, as in closeAllConnections.
    runCatching {
      NautilusFfi.nativeInvoke(
        buildInvokeRequest("notify_network_changed", "notify_network_changed", emptyMap()),
      )
    }.onFailure { Log.w("NautilusClient", "notifyNetworkChanged failed", it) }
  }
}
