/*
 * Builds the app's Material 3 dark theme from the Sea palette and a small set of text styles, and
 * BasiKefaTheme hands both to MaterialTheme around the given composable content.
 */
package com.mob.basikefa

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Roles not listed here keep the dark defaults that darkColorScheme supplies.
 */
private val scheme = darkColorScheme(
    primary = Sea.aqua,
    onPrimary = Sea.abyss,
    secondary = Sea.wave,
    onSecondary = Color.White,
    background = Sea.abyss,
    onBackground = Sea.foam,
    surface = Sea.deep,
    onSurface = Sea.foam,
    surfaceVariant = Sea.night,
    onSurfaceVariant = Sea.mist,
    error = Sea.coral,
    outline = Sea.glassBorder,
)

/**
 * Only six styles are set; every other Typography slot keeps Material's default.
 */
private val type = Typography(
    displaySmall = TextStyle(fontSize = 34.sp, fontWeight = FontWeight.Black, letterSpacing = (-1).sp),
    titleLarge = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold),
    titleMedium = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
    bodyMedium = TextStyle(fontSize = 14.sp),
    labelLarge = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.3.sp),
    labelMedium = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, letterSpacing = 1.2.sp),
)

@Composable
fun BasiKefaTheme(content: @Composable () -> Unit) =
    MaterialTheme(colorScheme = scheme, typography = type, content = content)
