/*
 * Wraps the content in a Material 3 theme whose colour scheme comes from a mode string. It
 * publishes the light-or-dark choice through lightPalette before the content composes. Only the
 * dark scheme sets primaryContainer; the light one leaves it to the Material default.
 */
package com.market.pro.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * The app's theme: "dark", "light" or "system" (follows the system's dark mode).
 */
@Composable
fun MarketProTheme(mode: String, content: @Composable () -> Unit) {
    // Only "light" and "system" are matched, so "dark" and any other or misspelled value fall to
    // the dark palette. With "system", the choice follows the device's dark-mode setting when it
    // recomposes.
    val light = when (mode) {
        "light" -> true
        "system" -> !isSystemInDarkTheme()
        else -> false
    }
    // Set before the content composes, so the screens read the chosen palette.
    lightPalette = light
    val scheme = if (light) {
        lightColorScheme(
            primary = Accent, secondary = AccentDark, error = ErrorColor,
            background = LightBackground, surface = LightSurface1, surfaceVariant = LightSurface2,
            onBackground = LightTextPrimary, onSurface = LightTextPrimary, onSurfaceVariant = LightTextMuted,
            outline = LightBorder
        )
    } else {
        darkColorScheme(
            primary = Accent, secondary = AccentDark, error = ErrorColor,
            primaryContainer = AccentContainer, background = Background, surface = Surface1,
            surfaceVariant = SurfaceVariant, onBackground = TextPrimary, onSurface = OnSurface,
            onSurfaceVariant = TextMuted, outline = Border
        )
    }
    MaterialTheme(colorScheme = scheme, content = content)
}
