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

    /** The UID owning a connection between the two "ip:port" addresses, or -1 when unknown. */
    public int getPackageManagerUid(int protocolKind, String source, String destination) {
        return new OwnerUidLookup(this, protocolKind, source, destination).invoke();
    }
}
