/*
 * Renders a string as small monospaced text whose font size, line height and letter spacing all
 * scale linearly with scale; for example, scale 2 gives 19 sp text with 4.18 sp spacing. Reading
 * color.value here ties recomposition to that State, so colour changes redraw the text.
 */
package io.nautilus.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import io.nautilus.android.ui.theme.NautilusFonts

class HomeScreenKtExternalSyntheticLambda23(
    val scale: Float,
    val style: TextStyle,
    val color: State<Color>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, text: String) {
        Text(
            text,
            color = color.value,
            fontSize = (9.5f * scale).sp,
            fontFamily = NautilusFonts.mono,
            letterSpacing = (scale * 2.09f).sp,
            lineHeight = (9.5f * scale).sp,
            style = style,
        )
    }
}
