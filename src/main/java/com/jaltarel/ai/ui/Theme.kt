/*
 * Defines the app's palette, one light and one dark Material 3 color scheme, and a typography set,
 * and exposes them all through a single composable wrapper. JaltarelTheme picks DarkColors or
 * LightColors from its darkTheme flag. On each call it builds typography by taking the Material 3
 * default text styles and replacing only their font family. Sizes, weights and line heights all
 * come from those defaults unchanged. Composables see these values through MaterialTheme only when
 * they are placed inside JaltarelTheme.
 */
package com.jaltarel.ai.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.jaltarel.ai.R

// الهوية البصرية: كحلي + ذهبي (مع دعم الوضع الليلي)
val Navy = Color(0xFF0B1B33)
val NavyDeep = Color(0xFF071223)
val NavyText = Color(0xFF16233F)
val Gold = Color(0xFFE0B050)      // gold
val GoldLight = Color(0xFFEBC06A)
val GoldDark = Color(0xFFB8862B)
val Cream = Color(0xFFF5EFE3)
val Emerald = Color(0xFF0B8A6F)
val SecondaryText = Color(0xFF5A6474)
val Violet = Color(0xFF6A4AE0)

// خطوط عربية: Cairo للعناوين والتسميات، و Plex Arabic Sans لنصوص المتن
val CairoFamily = FontFamily(
    Font(R.font.cairo_regular, FontWeight.Normal),
    Font(R.font.cairo_bold, FontWeight.Bold)
)

/**
 * Each family has font resources only for Normal and Bold, so any other weight that a style asks
 * for is matched against these two faces.
 */
val PlexArabicFamily = FontFamily(
    Font(R.font.plex_arabic_regular, FontWeight.Normal),
    Font(R.font.plex_arabic_bold, FontWeight.Bold)
)

/**
 * Light scheme with a navy primary on a cream background and GoldDark as secondary with white text
 * on it; any role not set here keeps the lightColorScheme default.
 */
private val LightColors = lightColorScheme(
    primary = Navy,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFEFE7D5),
    onPrimaryContainer = NavyText,
    secondary = GoldDark,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFF8E3AC),
    onSecondaryContainer = NavyText,
    tertiary = Emerald,
    onTertiary = Color.White,
    background = Cream,
    onBackground = NavyText,
    surface = Color.White,
    onSurface = NavyText,
    surfaceVariant = Color(0xFFF1E9D6),
    onSurfaceVariant = SecondaryText,
    error = Color(0xFFB3261E),
    outline = Color(0xFFD8CDB4)
)

/**
 * Dark scheme swaps the roles, so gold becomes primary and navy serves as the background and as
 * the on-color for primary, secondary and tertiary; unset roles take darkColorScheme defaults.
 */
private val DarkColors = darkColorScheme(
    primary = GoldLight,
    onPrimary = Navy,
    primaryContainer = Color(0xFF1B3A5F),
    onPrimaryContainer = Cream,
    secondary = Gold,
    onSecondary = Navy,
    secondaryContainer = Color(0xFF24497A),
    onSecondaryContainer = Cream,
    tertiary = Color(0xFF3EC6A7),
    onTertiary = Navy,
    background = Navy,
    onBackground = Cream,
    surface = Color(0xFF12294A),
    onSurface = Cream,
    surfaceVariant = Color(0xFF1B3A5F),
    onSurfaceVariant = Color(0xFFB9C4D0),
    error = Color(0xFFF08A80),
    outline = Color(0xFF33507E)
)

/**
 * darkTheme defaults to the system setting, so a caller passes it only to force one mode.
 */
@Composable
fun JaltarelTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = appTypography(),
        content = content
    )
}

/** خطوط التصميم: Cairo للعناوين والتسميات، و Plex Arabic Sans لنصوص المتن. */
private fun appTypography(): Typography {
    // Starting from the default Typography keeps its sizes and spacing, and only fontFamily is
    // replaced below.
    val defaults = androidx.compose.material3.Typography()
    // Each slot gets the default style of the same slot with just its family swapped.
    return Typography(
        displayLarge = defaults.displayLarge.cairo(),
        displayMedium = defaults.displayMedium.cairo(),
        displaySmall = defaults.displaySmall.cairo(),
        headlineLarge = defaults.headlineLarge.cairo(),
        headlineMedium = defaults.headlineMedium.cairo(),
        headlineSmall = defaults.headlineSmall.cairo(),
        titleLarge = defaults.titleLarge.cairo(),
        titleMedium = defaults.titleMedium.cairo(),
        titleSmall = defaults.titleSmall.cairo(),
        bodyLarge = defaults.bodyLarge.plex(),
        bodyMedium = defaults.bodyMedium.plex(),
        bodySmall = defaults.bodySmall.plex(),
        labelLarge = defaults.labelLarge.cairo(),
        labelMedium = defaults.labelMedium.cairo(),
        labelSmall = defaults.labelSmall.cairo()
    )
}

/**
 * copy keeps every other property of the receiving style, so the size, weight and line height from
 * the defaults carry over.
 */
private fun TextStyle.cairo(): TextStyle = copy(fontFamily = CairoFamily)
private fun TextStyle.plex(): TextStyle = copy(fontFamily = PlexArabicFamily)
