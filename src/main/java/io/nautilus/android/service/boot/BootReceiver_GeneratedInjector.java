package io.nautilus.android.service.boot;

/**
 * Declares no members, so implementing it adds no methods.
 */
public interface BootReceiver_GeneratedInjector {
}
