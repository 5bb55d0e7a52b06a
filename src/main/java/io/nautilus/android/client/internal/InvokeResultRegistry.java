package io.nautilus.android.client.internal;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds pending invoke results.
 */
public final class InvokeResultRegistry {
	/**
	 * A concurrent map lets results be added and removed from different threads without external
	 * locking.
	 */
	public final ConcurrentHashMap pending;

	public InvokeResultRegistry(int kind) {
		// Kind 1 gives an explicit initial capacity; any other kind uses the default.
		switch (kind) {
			case 1:
				this.pending = new ConcurrentHashMap<>(16);
				return;
			default:
				this.pending = new ConcurrentHashMap<>();
				return;
		}
	}
}
