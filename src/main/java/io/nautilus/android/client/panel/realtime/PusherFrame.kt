package io.nautilus.android.client.panel.realtime

/**
 * A decoded Pusher frame. Only the frames this client reacts to are modelled; a frame that cannot
 * be decoded collapses to [Other]. On the wire `data` is a JSON string holding a JSON object, so
 * [parseFrame] unwraps the string once before any field is read.
 */
sealed interface PusherFrame {
    /** `pusher:connection_established` — carries the socket id used to subscribe. */
    data class ConnectionEstablished(val socketId: String) : PusherFrame

    /** Any other event, with the `reason` from its data, if present. */
    data class Event(val name: String, val reason: String?) : PusherFrame

    /** `session.revoked` — carries the `device_uuid` from its data, if present. */
    data class SessionRevoked(val deviceUuid: String?) : PusherFrame

    /**
     * `pusher:ping`. The socket loop answers it with a pong.
     */
    data object Ping : PusherFrame

    /**
     * `pusher:error`, including frames whose `data` is not a JSON object (no code, empty message).
     * A code in 4000..4099 maps to a stopping action.
     */
    data class Error(val code: Long?, val message: String) : PusherFrame

    /**
     * `pusher_internal:subscription_succeeded`. It marks the connection as stable.
     */
    data object SubscriptionSucceeded : PusherFrame

    /** A frame that could not be decoded, or one lacking what its event needs. */
    data object Other : PusherFrame
}
