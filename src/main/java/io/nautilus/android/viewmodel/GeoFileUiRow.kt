package io.nautilus.android.viewmodel

import io.nautilus.android.data.GeoFileRow

/** UI-side per-file row that carries an "is updating" flag so the card can show a spinner. */
data class GeoFileUiRow(
    val file: GeoFileRow,
    val updating: Boolean,
)
