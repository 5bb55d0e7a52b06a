package io.nautilus.android.client.internal

import io.nautilus.android.client.ffi.Envelope
import io.nautilus.android.client.ffi.NautilusFfi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonPrimitive

/**
 * Returns the kernel version string of the loaded library; throws when the
 * envelope carries no version.
 */
suspend fun RealNautilusClient.version(): String =
  withContext(Dispatchers.IO) {
    // A missing version key throws IllegalStateException through error().
    Envelope.dataObject(NautilusFfi.INSTANCE.nativeVersion())["version"]?.jsonPrimitive?.content
      ?: error("version missing in envelope")
  }
