package io.nautilus.android.data

/** One installed app: package name and display label. */
data class AppEntry(
    val pkg: String,
    val label: String,
)
