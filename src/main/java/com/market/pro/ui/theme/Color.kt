package com.market.pro.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

val Background = Color(0xFF020617)
val Surface1 = Color(0xFF0F172A)
val Surface2 = Color(0xFF1E293B)
val Accent = Color(0xFF22C55E)
val AccentDark = Color(0xFF16A34A)
val TextPrimary = Color(0xFFF8FAFC)
val TextMuted = Color(0xFF94A3B8)
val Border = Color(0xFF334155)
val ErrorColor = Color(0xFFEF4444)
val WarningColor = Color(0xFFF59E0B)

val AccentContainer = Color(0xFF14532D)
val SurfaceVariant = Color(0xFF263148)
val OnSurface = Color(0xFFE2E8F0)
val Divider = Color(0xFF1E293B)

val BlueColor    = Color(0xFF2563EB)
val PurpleColor  = Color(0xFF7C3AED)
val TealColor    = Color(0xFF0891B2)
val GoldColor    = Color(0xFFF59E0B)
val BronzeColor  = Color(0xFFB45309)
val GrayColor    = Color(0xFF9CA3AF)
val RedColor     = Color(0xFFDC2626)
val OrangeColor  = Color(0xFFEA580C)

val ExpenseRed  = Color(0xFFEF4444)
val BonusGold   = Color(0xFFCA8A04)
val DebtorBg    = Color(0xFF422006)

// Light counterparts of the dark palette's background, surfaces, text and lines
val LightBackground = Color(0xFFF8FAFC)
val LightSurface1 = Color(0xFFFFFFFF)
val LightSurface2 = Color(0xFFF1F5F9)
val LightTextPrimary = Color(0xFF0F172A)
val LightTextMuted = Color(0xFF64748B)
val LightTextSecondary = Color(0xFF475569)
val LightBorder = Color(0xFFCBD5E1)
val LightDivider = Color(0xFFE2E8F0)
val TextSecondary = Color(0xFFCBD5E1)

/**
 * The palette the lower-case colours below follow (their getters are renamed on the JVM, where
 * they would clash with the constants'); MarketProTheme sets it from the appearance the user
 * picks. It is snapshot state, so whatever reads the colours redraws when it changes.
 */
var lightPalette by mutableStateOf(false)

val background: Color
    @JvmName("paletteBackground") get() = if (lightPalette) LightBackground else Background
val surface1: Color
    @JvmName("paletteSurface1") get() = if (lightPalette) LightSurface1 else Surface1
val surface2: Color
    @JvmName("paletteSurface2") get() = if (lightPalette) LightSurface2 else Surface2
val textPrimary: Color
    @JvmName("paletteTextPrimary") get() = if (lightPalette) LightTextPrimary else TextPrimary
val textMuted: Color
    @JvmName("paletteTextMuted") get() = if (lightPalette) LightTextMuted else TextMuted
val textSecondary: Color
    @JvmName("paletteTextSecondary") get() = if (lightPalette) LightTextSecondary else TextSecondary
val border: Color
    @JvmName("paletteBorder") get() = if (lightPalette) LightBorder else Border
val divider: Color
    @JvmName("paletteDivider") get() = if (lightPalette) LightDivider else Divider

// The hues stay the same in both palettes.
val accent: Color
    @JvmName("paletteAccent") get() = Accent
val redColor: Color
    @JvmName("paletteRedColor") get() = RedColor
val blueColor: Color
    @JvmName("paletteBlueColor") get() = BlueColor
val goldColor: Color
    @JvmName("paletteGoldColor") get() = GoldColor
val bronzeColor: Color
    @JvmName("paletteBronzeColor") get() = BronzeColor
val grayColor: Color
    @JvmName("paletteGrayColor") get() = GrayColor
val orangeColor: Color
    @JvmName("paletteOrangeColor") get() = OrangeColor
val purpleColor: Color
    @JvmName("palettePurpleColor") get() = PurpleColor
val tealColor: Color
    @JvmName("paletteTealColor") get() = TealColor

/**
 * Safely parse a `#RGB`, `#RRGGBB` or `#AARRGGBB` hex string into a Compose [Color].
 * Returns [fallback] (by default [Accent]) on malformed input instead of crashing.
 */
fun hexToColor(hex: String, fallback: Color = Accent): Color = try {
    // The leading # is optional.
    val clean = hex.trim().removePrefix("#")
    // Three-digit shorthand doubles each digit: "F0A" becomes "FF00AA".
    val full  = if (clean.length == 3) clean.map { "$it$it" }.joinToString("") else clean
    // Parsed as Long because eight digits can exceed Int; non-hex text or over sixteen digits
    // throws and yields fallback.
    val value = full.toLong(16)
    // Any other length, such as four or five digits, returns fallback.
    when (full.length) {
        6    -> Color(
            red   = ((value shr 16) and 0xFF) / 255f,
            green = ((value shr 8)  and 0xFF) / 255f,
            blue  = ( value         and 0xFF) / 255f
        )
        // Alpha is the top byte: "80FF0000" gives red at 128/255, about half opacity.
        8    -> Color(
            red   = ((value shr 16) and 0xFF) / 255f,
            green = ((value shr 8)  and 0xFF) / 255f,
            blue  = ( value         and 0xFF) / 255f,
            alpha = ((value shr 24) and 0xFF) / 255f
        )
        else -> fallback
    }
} catch (_: Exception) { fallback }
