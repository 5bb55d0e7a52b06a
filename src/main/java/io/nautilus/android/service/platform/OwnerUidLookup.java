/*
 * When invoked, looks up the UID that owns a connection. The protocol kind picks UDP or TCP, both
 * address strings are parsed into socket addresses, and the system ConnectivityManager is asked
 * for the owner. The result is -1 when the SDK is below 29, when the manager is missing, or when
 * anything throws, a malformed address included.
 */
package io.nautilus.android.service.platform;

import android.net.ConnectivityManager;
import android.os.Build;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import kotlin.jvm.functions.Function0;

/**
 * Resolves the UID that owns a TCP/UDP connection from its two endpoint addresses via
 * `ConnectivityManager.getConnectionOwnerUid` (API 29+). Unavailable API or failure gives `-1`.
 */
public final class OwnerUidLookup implements Function0<Integer> {
    public final ServicePlatformCallbacks callbacks;

    public final int protocolKind;

    public final String source;

    public final String destination;

    public OwnerUidLookup(ServicePlatformCallbacks callbacks, int protocolKind, String source, String destination) {
        this.callbacks = callbacks;
        this.protocolKind = protocolKind;
        this.source = source;
        this.destination = destination;
    }

    @Override
    public Integer invoke() {
        // Kind 1 means UDP; any other value, including 0, means TCP.
        int isUdp = (((protocolKind == 1) ? true : false)) ? android.system.OsConstants.IPPROTO_UDP : android.system.OsConstants.IPPROTO_TCP;
        int uid = -1;
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                ConnectivityManager connectivityManager = callbacks.service.getSystemService(ConnectivityManager.class);
                if (connectivityManager != null) {
                    uid = connectivityManager.getConnectionOwnerUid(isUdp, parseSockAddr(source),
                            parseSockAddr(destination));
                }
            } catch (Throwable e) {
                uid = -1;
            }
        }
        return uid;
    }

    /** "ip:port" or "[ipv6]:port"; the host is a literal address, so no name lookup runs. */
    private static InetSocketAddress parseSockAddr(String address) throws UnknownHostException {
        // The last colon separates the port, so IPv6 colons stay in the host: "[2001:db8::1]:443"
        // gives host "2001:db8::1" and port 443. A string with no colon makes substring throw,
        // which invoke turns into -1.
        int colon = address.lastIndexOf(':');
        String host = address.substring(0, colon).replace("[", "").replace("]", "");
        return new InetSocketAddress(InetAddress.getByName(host), Integer.parseInt(address.substring(colon + 1)));
    }
}
