package io.nautilus.android.client.internal;

import java.util.concurrent.ConcurrentHashMap;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;

/**
 * Holds pending invoke results.
 */
public final class InvokeResultRegistry {
	/**
	 * A concurrent map lets results be added and removed from different threads without external
	 * locking.
	 */
	public final ConcurrentHashMap<String, CompletableDeferred<InvokeOutcome>> pending;

	public InvokeResultRegistry() {
		this(0);
	}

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

	/** Adds a pending slot for {@code id}; the event pump completes it when the outcome arrives. */
	public CompletableDeferred<InvokeOutcome> register(String id) {
		CompletableDeferred<InvokeOutcome> slot = CompletableDeferredKt.CompletableDeferred(null);
		pending.put(id, slot);
		return slot;
	}

	public void remove(String id) {
		pending.remove(id);
	}
}
