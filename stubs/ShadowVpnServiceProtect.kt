/*
 * Stands in for the kernel side of VpnService.protect(int): on a device it marks a socket so that
 * its traffic leaves outside the VPN's tun, and under Robolectric the native call does nothing and
 * answers false. This shadow, kept on Robolectric's own VpnService shadow, marks any open
 * descriptor, as there is no tun routing here to escape. src/test/resources/robolectric.properties
 * registers it for every test and the start.
 */
package stubs

import android.net.VpnService
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVpnService

@Implements(VpnService::class)
class ShadowVpnServiceProtect : ShadowVpnService() {
    @Implementation
    protected fun protect(socket: Int): Boolean = socket >= 0
}
