package io.nautilus.android.client.panel.realtime

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

val lenientJson = Json { ignoreUnknownKeys = true }

/**
 * Decodes one inbound Pusher frame. A frame whose `event` string cannot be read collapses to
 * [PusherFrame.Other] rather than throwing.
 */
fun parseFrame(text: String): PusherFrame {
    // Invalid JSON, or a top-level value that is not an object, makes `jsonObject` throw. That is
    // caught here and becomes Other.
    val frame = runCatching { lenientJson.parseToJsonElement(text).jsonObject }.getOrNull()
        ?: return PusherFrame.Other
    // A missing `event`, or one that is an object or array, gives null here and becomes Other.
    val event = runCatching { frame["event"]?.jsonPrimitive?.content }.getOrNull()
        ?: return PusherFrame.Other

    // `data` arrives as a String to decode; when it is missing or malformed it is null and the
    // frame is routed by event alone.
    val data = runCatching {
        // A `data` sent as a raw object instead of a string fails `jsonPrimitive` and also yields
        // null.
        frame["data"]?.jsonPrimitive?.content?.let { lenientJson.parseToJsonElement(it).jsonObject }
    }.getOrNull()

    // Known `pusher:` / `pusher_internal:` names are decoded; any other name becomes an Event.
    return when (event) {
        "pusher:connection_established" -> PusherFrame.ConnectionEstablished(
            socketId = runCatching { data?.get("socket_id")?.jsonPrimitive?.content }.getOrNull()
                ?: return PusherFrame.Other,
        )
        "session.revoked" -> PusherFrame.SessionRevoked(
            deviceUuid = runCatching { data?.get("device_uuid")?.jsonPrimitive?.content }.getOrNull(),
        )
        "pusher:ping" -> PusherFrame.Ping
        "pusher:error" -> PusherFrame.Error(
            code = runCatching { data?.get("code")?.jsonPrimitive?.long }.getOrNull(),
            message = runCatching { data?.get("message")?.jsonPrimitive?.content }.getOrNull().orEmpty(),
        )
        "pusher_internal:subscription_succeeded" -> PusherFrame.SubscriptionSucceeded
        "" -> PusherFrame.Other
        else -> PusherFrame.Event(
            name = event,
            reason = runCatching { data?.get("reason")?.jsonPrimitive?.content }.getOrNull(),
        )
    }
}

/**
 * Maps a decoded frame to the reaction the socket loop performs. Exhaustive, so adding a
 * [PusherFrame] variant fails to compile until it is routed here.
 *
 * A `session.revoked` that names no device is ignored.
 */
fun handleFrame(frame: PusherFrame): RealtimeAction? = when (frame) {
    is PusherFrame.ConnectionEstablished -> RealtimeAction.Subscribe(frame.socketId)
    is PusherFrame.Event -> if (frame.name == "subscription.changed") {
        // "wallet_update" and "recharge" refresh only user info. Any other reason, including a
        // missing one, refreshes the subscription.
        when (frame.reason) {
            "wallet_update", "recharge" -> RealtimeAction.RefreshUserInfo.INSTANCE
            else -> RealtimeAction.RefreshSubscribe.INSTANCE
        }
    } else {
        // Events other than `subscription.changed` are ignored.
        RealtimeAction.Noop.INSTANCE
    }
    is PusherFrame.SessionRevoked -> frame.deviceUuid
        ?.takeIf { it.isNotBlank() }
        ?.let { RealtimeAction.SessionRevoked(it) }
        ?: RealtimeAction.Noop.INSTANCE
    PusherFrame.Ping -> RealtimeAction.SendPong.INSTANCE
    is PusherFrame.Error -> {
        val detail = "pusher error ${frame.code}: ${frame.message}"
        // A null code is not in the range, so an error with no code is Fatal, not FatalStop. For
        // example, 4001 stops, while 4200 or null does not.
        val fatal = frame.code in 4000L..4099L
        when {
            fatal -> RealtimeAction.FatalStop(detail)
            else -> RealtimeAction.Fatal(detail)
        }
    }
    PusherFrame.SubscriptionSucceeded -> RealtimeAction.MarkStable.INSTANCE
    PusherFrame.Other -> RealtimeAction.Noop.INSTANCE
}
