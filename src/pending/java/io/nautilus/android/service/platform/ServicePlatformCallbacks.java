package io.nautilus.android.service.platform;

import android.net.VpnService;

import io.nautilus.android.service.TunEstablishedCheck;

/**
 * Holds the VPN service, the UID-to-package resolver and the TUN state check used by the
 * platform callbacks.
 */
public final class ServicePlatformCallbacks {
    /**
     * This service supplies the ConnectivityManager that OwnerUidLookup queries.
     */
    public final VpnService service;

    public final UidPackageResolver resolver;

    public final TunEstablishedCheck isTunEstablished;

    public ServicePlatformCallbacks(VpnService service, UidPackageResolver resolver, TunEstablishedCheck isTunEstablished) {
        this.service = service;
        this.resolver = resolver;
        this.isTunEstablished = isTunEstablished;
    }
}
