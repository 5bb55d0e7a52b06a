/*
 * Builds the monospace font family from three bundled JetBrains Mono resources, so Compose can
 * pick the Normal, Medium or SemiBold face by the requested weight.
 */
package io.nautilus.android.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import org.xflash.android.R

object NautilusFonts {

    val mono: FontFamily =
        FontFamily(
            Font(R.font.jetbrains_mono_regular, FontWeight.Normal),
            Font(R.font.jetbrains_mono_medium, FontWeight.Medium),
            Font(R.font.jetbrains_mono_semibold, FontWeight.SemiBold),
        )
}
