package io.nautilus.android.service

/**
 * Tells whether the VPN's TUN interface is up, read afresh at each call. Until it is, the core's
 * sockets need no protecting.
 */
fun interface TunEstablishedCheck {
    operator fun invoke(): Boolean
}
