/*
 * Exposes the native library's entry points through a singleton. Loading this class loads the
 * library; callers register event, socket-protect and package-resolver callbacks, and the
 * byte-array methods send encoded envelopes or configuration and get encoded replies back.
 */
package io.nautilus.android.client.ffi;

/**
 * JNI bridge to `libnautilus_jni.so`.
 */
public final class NautilusFfi {

	static {
		// This runs once during class initialization; if the library is missing,
		// UnsatisfiedLinkError is thrown there and nothing in this class becomes usable.
		System.loadLibrary("nautilus_jni");
	}

	public static final NautilusFfi INSTANCE = new NautilusFfi();

	/**
	 * The private constructor makes INSTANCE the only instance.
	 */
	private NautilusFfi() {
	}

	public interface EventCallback {

		void onEvent(byte[] event);
	}

	public interface PackageNameResolverCallback {
		String resolve(int network, String sourceAddress, String destinationAddress, int destinationPort);
	}

	public interface SocketProtectCallback {
		boolean protect(int fd);
	}

	public final native byte[] nativeInvoke(byte[] envelopeBytes);

	public final native byte[] nativeVersion();

	public final native void setEventCallback(EventCallback callback);

	public final native void setSocketProtectCallback(SocketProtectCallback callback);

	public final native void setPackageNameResolver(PackageNameResolverCallback callback);

	public final native byte[] nativeInit(byte[] initEnvelopeBytes);

	public final native byte[] nativeStart(byte[] configBytes, byte[] filesBytes);

	public final native byte[] nativeStop();

	public final native byte[] nativeReload(byte[] configBytes, byte[] filesBytes);
}
