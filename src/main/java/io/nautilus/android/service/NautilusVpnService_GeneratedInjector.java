package io.nautilus.android.service;

/**
 * Declares no members, so implementing it adds no methods.
 */
public interface NautilusVpnService_GeneratedInjector {
}
