/*
 * Pairs an id with integer label and title and an optional sub.
 */
package io.nautilus.android.ui.main

data class AuthFlow(
    val id: String,
    val label: Int,
    val title: Int,
    val sub: Int?,
)
