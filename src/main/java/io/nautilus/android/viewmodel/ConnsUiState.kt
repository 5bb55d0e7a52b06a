package io.nautilus.android.viewmodel

/** connections screen state */
data class ConnsUiState(
    val running: Boolean = false,
    val rows: List<ConnRowUi> = emptyList(),
)
