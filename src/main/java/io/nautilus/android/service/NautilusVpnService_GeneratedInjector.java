package io.nautilus.android.service;

/**
 * Injects the VPN service's fields; the service component implements it.
 */
public interface NautilusVpnService_GeneratedInjector {
    void injectNautilusVpnService(NautilusVpnService nautilusVpnService);
}
