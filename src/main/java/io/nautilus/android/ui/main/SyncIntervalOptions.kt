package io.nautilus.android.ui.main

import org.xflash.android.R

/** Sync interval keys with the string resources that label them. */
val SyncIntervalOptions = listOf(
    "1h" to R.string.sub_interval_1h,
    "6h" to R.string.sub_interval_6h,
    "24h" to R.string.sub_interval_daily,
    "manual" to R.string.sub_interval_manual,
)
