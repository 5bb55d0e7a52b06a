package io.nautilus.android.service.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.os.Handler
import android.os.Looper
import io.nautilus.android.client.net.UnderlayV6State
import java.net.Inet6Address
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Follows the network under the VPN, not the VPN's own tun. The service registers [callback] on
 * [cm] with [handler]; the monitor then tells whether that network has IPv6 ([currentState]) and
 * emits each move to another network ([underlayChanges]), whose old connections the core drops.
 */
class DefaultNetworkMonitor(context: Context) {
    val cm: ConnectivityManager? = context.getSystemService(ConnectivityManager::class.java)
    val handler = Handler(Looper.getMainLooper())

    /** Whether the network has an IPv6 address beyond link-local; null until its links are seen. */
    @Volatile var currentState: UnderlayV6State? = null

    @Volatile private var current: Network? = null

    private val changes = MutableSharedFlow<Network>(extraBufferCapacity = 8)
    val underlayChanges: SharedFlow<Network> = changes

    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // The first network after registering is the one the tunnel starts on, not a change.
            val previous = current
            current = network
            if (previous != null && previous != network) changes.tryEmit(network)
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            val v6 = linkProperties.linkAddresses.any { link ->
                link.address.let { it is Inet6Address && !it.isLinkLocalAddress && !it.isLoopbackAddress }
            }
            currentState = if (v6) UnderlayV6State.HAS else UnderlayV6State.NONE
        }
    }

    /** Unregisters [callback] (nothing happens when it is not registered); the next start begins afresh. */
    fun stop() {
        runCatching { cm?.unregisterNetworkCallback(callback) }
        current = null
        currentState = null
    }
}
