package io.nautilus.android.ui.components

import androidx.annotation.StringRes

/** One row of the route-mode sheet: its label, description, optional tag and the persisted [value]. */
data class ModeOption(
    @StringRes val labelRes: Int,
    @StringRes val descRes: Int,
    @StringRes val tagRes: Int?,
    val value: String,
)
