package io.nautilus.android.client.panel.subscription

/**
 * How often the subscription config is fetched on its own; [periodMs] is null for [Manual], which
 * fetches only when asked. Stored by name, so the names must not change.
 */
enum class SyncInterval(val periodMs: Long?) {
    Manual(null),
    OneHour(3_600_000L),
    SixHours(21_600_000L),
    Daily(86_400_000L),
}
