package io.nautilus.android.client.internal

import android.util.Log
import io.nautilus.android.client.RuleInfo
import io.nautilus.android.client.RuleProviderInfo
import io.nautilus.android.client.ffi.Envelope
import io.nautilus.android.client.ffi.NautilusFfi
import io.nautilus.android.client.panel.nodes.ProxySnapshot
import io.nautilus.android.client.panel.nodes.TagGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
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
      NautilusFfi.INSTANCE.nativeInvoke(
        buildInvokeRequest("get_rules", "get_rules", emptyMap()),
      ).let { Envelope.dataObject(it)["rules"]?.jsonArray ?: JsonArray(emptyList()) }
        .map { element ->
          val node = element.jsonObject
          // Missing fields become empty strings rather than dropping the rule.
          RuleInfo(
            node["type"]?.jsonPrimitive?.content.orEmpty(),
            node["payload"]?.jsonPrimitive?.content.orEmpty(),
            node["proxy"]?.jsonPrimitive?.content.orEmpty(),
          )
        }
    }.getOrDefault(emptyList())
  }

/**
 * Whether the core accepts [config] (the subscription YAML) without loading it; a failed call
 * counts as rejected.
 */
suspend fun RealNautilusClient.validateConfig(config: String): Boolean =
  withContext(Dispatchers.IO) {
    val request = buildInvokeRequest("validate_config", "validate_config", mapOf("config" to JsonPrimitive(config)))
    runCatching { Envelope.codeOf(NautilusFfi.INSTANCE.nativeInvoke(request)) == 0 }.getOrDefault(false)
  }

suspend fun RealNautilusClient.closeAllConnections() {
  withContext(Dispatchers.IO) {
    // Failures are logged only; callers get no signal.
    runCatching {
      NautilusFfi.INSTANCE.nativeInvoke(
        buildInvokeRequest("close_connections", "close_connections", emptyMap()),
      )
    }.onFailure { Log.w("NautilusClient", "closeAllConnections failed", it) }
  }
}
/**
 * Retrieves the proxy inventory; falls back to an empty snapshot on failure,
 * while cancellation propagates.
 */
internal suspend fun RealNautilusClient.getProxies(): ProxySnapshot = withContext(Dispatchers.IO) {
  val data = emptyMap<String, JsonElement>()
  runCatching {
    fromProxiesData(Envelope.dataObject(NautilusFfi.INSTANCE.nativeInvoke(buildInvokeRequest("get_proxies", "get_proxies", data))))
  }
    .onFailure { if (it is CancellationException) throw it }
    .getOrDefault(ProxySnapshot(null, null, emptyList(), emptyMap(), emptyList(), false, null))
}
suspend fun RealNautilusClient.getRuleProviders(): List<RuleProviderInfo> = withContext(Dispatchers.IO) {
  val data = emptyMap<String, JsonElement>()
  runCatching {
    // A missing "providers" object yields an empty list.
    Envelope.dataObject(NautilusFfi.INSTANCE.nativeInvoke(buildInvokeRequest("get_rule_providers", "get_rule_providers", data)))["providers"]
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
      NautilusFfi.INSTANCE.nativeInvoke(
        buildInvokeRequest("notify_network_changed", "notify_network_changed", emptyMap()),
      )
    }.onFailure { Log.w("NautilusClient", "notifyNetworkChanged failed", it) }
  }
}

/**
 * Points [group] at the member [name]; a null [name] asks the core for the group's automatic
 * member. Throws when the core refuses, e.g. for an unknown group or member.
 */
suspend fun RealNautilusClient.selectProxy(group: String, name: String?) {
  withContext(Dispatchers.IO) {
    val data = buildMap<String, JsonElement> {
      put("group", JsonPrimitive(group))
      if (name != null) put("name", JsonPrimitive(name))
    }
    Envelope.checkOk(NautilusFfi.INSTANCE.nativeInvoke(buildInvokeRequest("select_proxy", "select_proxy", data)))
  }
}

/**
 * Reads `get_proxies` data: `{proxies: [{name, type, now?, all?, delay-ms?}]}` in config order,
 * groups (a type in [ProxySnapshot.GROUP_TYPES]) among them. The first Selector is the select
 * group; following `now` through groups gives the node in use, and a select group that points at
 * another group counts as automatic selection. The other groups are the tag groups.
 */
private fun fromProxiesData(data: JsonObject): ProxySnapshot {
  val entries = data["proxies"]?.jsonArray.orEmpty().map { it.jsonObject }
  fun JsonObject.name() = this["name"]?.jsonPrimitive?.content.orEmpty()
  fun JsonObject.now() = this["now"]?.jsonPrimitive?.contentOrNull
  fun JsonObject.isGroup() = this["type"]?.jsonPrimitive?.content in ProxySnapshot.GROUP_TYPES
  val byName = entries.associateBy { it.name() }
  val groups = entries.filter { it.isGroup() }
  val select = groups.firstOrNull { it["type"]?.jsonPrimitive?.content == "Selector" }
  val current = select?.now()
  // Follows `now` through groups down to a node; one step per group at most, so a cycle ends.
  var resolved = current
  for (step in groups.indices) {
    val group = resolved?.let { byName[it] }?.takeIf { it.isGroup() } ?: break
    resolved = group.now()
  }
  return ProxySnapshot(
    selectGroup = select?.name(),
    currentName = current,
    members = select?.get("all")?.jsonArray.orEmpty().map { it.jsonPrimitive.content },
    delays = entries.mapNotNull { e -> e["delay-ms"]?.jsonPrimitive?.intOrNull?.let { e.name() to it } }.toMap(),
    tagGroups = groups.filter { it != select }.map { g -> TagGroup(g.name(), ArrayList(g["all"]?.jsonArray.orEmpty().map { it.jsonPrimitive.content })) },
    autoSelected = current?.let { byName[it] }?.isGroup() == true,
    resolvedName = resolved,
  )
}
