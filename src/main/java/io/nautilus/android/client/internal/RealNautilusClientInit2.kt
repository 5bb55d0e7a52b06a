package io.nautilus.android.client.internal

import io.nautilus.android.client.ffi.Envelope
import io.nautilus.android.client.ffi.NautilusFfi
import io.nautilus.android.service.platform.ServicePlatformCallbacks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Registers the platform callbacks with the native core and initialises it with [homeDir].
 */
suspend fun RealNautilusClient.init(homeDir: String, platform: ServicePlatformCallbacks) {
  withContext(Dispatchers.IO) {
    NautilusFfi.INSTANCE.apply {
      val callbacks = object : NautilusFfi.SocketProtectCallback, NautilusFfi.PackageNameResolverCallback {
        // Before the TUN exists there is nothing to bypass, so the socket is reported protected
        // without a call.
        override fun protect(fd: Int): Boolean =
          if (platform.isTunEstablished()) platform.service.protect(fd) else true

        // A uid of zero or less is looked up from the connection; package names are
        // cached per uid, with misses stored as empty strings.
        override fun resolve(
          protocol: Int,
          srcAddr: String,
          dstAddr: String,
          uid: Int,
        ): String? = with(platform) {
          // Only a lookup result above zero is used; zero or less returns null without caching.
          val resolved = if (uid > 0) uid else getPackageManagerUid(protocol, srcAddr, dstAddr)
          if (resolved <= 0) return@with null
          val cached = resolver.cache[resolved]
          // An empty string marks a cached miss, so repeat misses skip the lookup and still return
          // null.
          if (cached != null) return@with cached.takeIf { it != "" }
          val name = resolver.lookup(resolved)
          resolver.cache[resolved] = name ?: ""
          name
        }
      }
      // One object serves both callback interfaces.
      setSocketProtectCallback(callbacks)
      setPackageNameResolver(callbacks)
      // Events feed logPump, which completes invokeResults, so awaitInvoke depends on this
      // registration.
      setEventCallback { event -> logPump.offer(event) }
    }
    val envelope = JsonObject(mapOf("home-dir" to JsonPrimitive(homeDir)))
    Envelope.checkOk(
      NautilusFfi.INSTANCE.nativeInit(json.encodeToString(JsonObject.serializer(), envelope).toByteArray(Charsets.UTF_8)),
    )
  }
}
