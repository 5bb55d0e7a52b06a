/*
 * Holds an integer message reference and its arguments, which default to empty.
 */
package io.nautilus.android.client.panel.subscription

internal data class SuspendedRecoveryCopy(
    val messageRes: Int,
    val messageArgs: List<Any> = emptyList(),
)
