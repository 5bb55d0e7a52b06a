package io.nautilus.android.client.log

/**
 * A user-facing app log line surfaced through the client's `logs` flow.
 */
data class AppLogEntry(
    val level: String,
    val type: AppLogType,
    val message: String,
    val timestampMs: Long,
)
