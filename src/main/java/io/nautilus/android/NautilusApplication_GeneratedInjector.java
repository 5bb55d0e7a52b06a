package io.nautilus.android;

/**
 * Injects the application's fields; the singleton component implements it.
 */
public interface NautilusApplication_GeneratedInjector {
    void injectNautilusApplication(NautilusApplication nautilusApplication);
}
