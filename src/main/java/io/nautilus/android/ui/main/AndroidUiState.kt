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
)
