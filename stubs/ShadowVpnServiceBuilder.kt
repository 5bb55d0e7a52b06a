/*
 * Stands in for the TUN interface that VpnService.Builder.establish() opens on a device: under
 * Robolectric establish() gives no descriptor, and a ParcelFileDescriptor cannot be detached (that
 * needs Android's own FileDescriptor methods). This shadow hands out one end of a pipe
 * (ParcelFileDescriptor.createPipe()) as the tun, detachable, so the service passes a real
 * descriptor to the core. src/test/resources/robolectric.properties registers it for every test
 * and the start.
 */
package stubs

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.util.Collections
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    @Implementation
    protected fun establish(): ParcelFileDescriptor {
        val (tun, packets) = ParcelFileDescriptor.createPipe()
        // Both ends stay open for the life of the process, as a device's tun does once the core owns it.
        pipes += listOf(tun, packets)
        return Tun(tun)
    }

    /** The tun end of the pipe; detaching hands its descriptor to the caller and leaves it open. */
    private class Tun(private val end: ParcelFileDescriptor) : ParcelFileDescriptor(end) {
        override fun detachFd(): Int = end.fd
    }

    private companion object {
        val pipes: MutableList<ParcelFileDescriptor> = Collections.synchronizedList(mutableListOf())
    }
}
