/*
 * Describes one downloadable APK: its ABI, URL, expected SHA-256 and byte size.
 */
package io.nautilus.android.client.update

data class UpdateAsset(
    val abi: String,
    val url: String,
    val sha256: String,
    val size: Long,
)
