package io.nautilus.android.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext

/**
 * The app's theme: the [dark] or light Nautilus palette through [LocalNautilusColors], and Material 3
 * colours taken from it (or, with [dynamicColor] on Android 12+, from the wallpaper).
 */
@Composable
fun NautilusTheme(dark: Boolean, dynamicColor: Boolean, content: @Composable () -> Unit) {
    val c = if (dark) NautilusDarkColors else NautilusLightColors
    val scheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(LocalContext.current) else dynamicLightColorScheme(LocalContext.current)
        dark -> darkColorScheme(
            primary = c.accent, onPrimary = c.accentInk, background = c.bg0, onBackground = c.fg0,
            surface = c.bg1, onSurface = c.fg0, surfaceVariant = c.bg3, onSurfaceVariant = c.fg2,
            outline = c.line2, error = c.red,
        )
        else -> lightColorScheme(
            primary = c.accentFill, onPrimary = c.onAccentFill, background = c.bg0, onBackground = c.fg0,
            surface = c.bg1, onSurface = c.fg0, surfaceVariant = c.bg3, onSurfaceVariant = c.fg2,
            outline = c.line2, error = c.red,
        )
    }
    CompositionLocalProvider(LocalNautilusColors provides c) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
