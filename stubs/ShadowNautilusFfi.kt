/*
 * Stands in for the JNI side of io.nautilus.android.client.ffi.NautilusFfi, the native library
 * `libnautilus_jni` that cannot be had here: a Robolectric shadow that hands every native call to
 * a CoreStub. src/test/resources/robolectric.properties registers it for every test and the start.
 */
package stubs

import io.nautilus.android.client.ffi.NautilusFfi
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * NautilusFfi's static initializer still runs; Robolectric turns its `System.loadLibrary` into a
 * no-op, so `INSTANCE` exists and its shadow holds the one core.
 */
@Implements(value = NautilusFfi::class, isInAndroidSdk = false)
class ShadowNautilusFfi {
    private val core = CoreStub()

    @Implementation
    fun nativeInvoke(envelopeBytes: ByteArray): ByteArray = core.invoke(envelopeBytes)

    @Implementation
    fun nativeVersion(): ByteArray = core.version()

    @Implementation
    fun setEventCallback(callback: NautilusFfi.EventCallback?) = core.setEventCallback(callback)

    @Implementation
    fun setSocketProtectCallback(callback: NautilusFfi.SocketProtectCallback?) = core.setSocketProtectCallback(callback)

    @Implementation
    fun setPackageNameResolver(callback: NautilusFfi.PackageNameResolverCallback?) = core.setPackageNameResolver(callback)

    @Implementation
    fun nativeInit(initEnvelopeBytes: ByteArray): ByteArray = core.init(initEnvelopeBytes)

    @Implementation
    fun nativeStart(configBytes: ByteArray, filesBytes: ByteArray): ByteArray = core.start(configBytes, filesBytes)

    @Implementation
    fun nativeStop(): ByteArray = core.stop()

    @Implementation
    fun nativeReload(configBytes: ByteArray, filesBytes: ByteArray): ByteArray = core.reload(configBytes, filesBytes)
}
