package io.nautilus.android.ui.main

/**
 * These are three independent flags, and nothing here stops connecting and connected from both
 * being true.
 */
data class AndroidUiState(
    val connected: Boolean,
    val connecting: Boolean,
    val disconnecting: Boolean,
    val mode: String,
    /** Whether the connection phase is active (connecting or connected); the shell keeps it in step. */
    val systemProxy: Boolean = false,
)
