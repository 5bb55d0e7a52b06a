/*
 * Stands in for the kernel's record of which app owns a connection, which
 * ConnectivityManager.getConnectionOwnerUid reads on a device and Robolectric does not have. This
 * shadow, kept on Robolectric's own ConnectivityManager shadow, answers the uid a test recorded for
 * a socket with [own], as the kernel knows the app whose process opened it; any other connection
 * has no known owner (-1, Process.INVALID_UID). src/test/resources/robolectric.properties
 * registers it for every test and the start.
 */
package stubs

import android.net.ConnectivityManager
import android.os.Build
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowConnectivityManager

@Implements(ConnectivityManager::class)
class ShadowConnectivityOwners : ShadowConnectivityManager() {
    @Implementation(minSdk = Build.VERSION_CODES.Q)
    protected fun getConnectionOwnerUid(protocol: Int, local: InetSocketAddress, remote: InetSocketAddress): Int =
        owners[local to remote] ?: -1

    companion object {
        private val owners = ConcurrentHashMap<Pair<InetSocketAddress, InetSocketAddress>, Int>()

        /** Records that the app with [uid] opened the connected [socket]. */
        fun own(socket: Socket, uid: Int) {
            owners[InetSocketAddress(socket.localAddress, socket.localPort) to socket.remoteSocketAddress as InetSocketAddress] = uid
        }
    }
}
