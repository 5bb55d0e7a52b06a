package io.nautilus.android.client.update;

/** Thrown when an update manifest is rejected. */
public final class InvalidUpdateManifest extends IllegalArgumentException {
    /**
     * Being an IllegalArgumentException, this is also caught by handlers for that type.
     */
    public InvalidUpdateManifest(String message) {
        super(message);
    }
}
