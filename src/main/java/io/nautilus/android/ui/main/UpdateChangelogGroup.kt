/*
 * Holds one labelled changelog section with its tone and entries, as immutable data.
 */
package io.nautilus.android.ui.main

data class UpdateChangelogGroup(
    val label: String,
    val tone: UpdateTone,
    val entries: List<UpdateChangelogEntry>,
)
