package io.nautilus.android;

/**
 * Empty interface that declares no members; nothing in it needs to be implemented.
 */
public interface NautilusApplication_GeneratedInjector {
}
