/*
 * Builds a complete type scheme from one font family and publishes it through a composition local,
 * which the WelbebexTypography accessors read. The result of createWelbebexTypography must be
 * provided to LocalWelbebexTypography above any composable that reads a style; otherwise the first
 * read throws.
 */
@file:JvmName("WelbebexTypographyKt")

package com.welbebex.launcher.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Static local: reads are not tracked, so providing a different scheme recomposes the entire
 * provided subtree rather than only the readers.
 */
val LocalWelbebexTypography = staticCompositionLocalOf<WelbebexTypographyScheme> {
    // With no default scheme, a missing provider fails at the first read instead of silently
    // rendering with fallback styles.
    error("No WelbebexTypographyScheme provided")
}

/**
 * All nine styles share the given family. Only the two body styles set lineHeight (bodyLarge: 15sp
 * text on 22sp lines); the others leave it unspecified.
 */
fun createWelbebexTypography(fontFamily: FontFamily): WelbebexTypographyScheme =
    WelbebexTypographyScheme(
        fontFamily = fontFamily,
        displayLarge = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Light,
            fontSize = 72.sp,
            letterSpacing = (-2).sp,
        ),
        displayMedium = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Normal,
            fontSize = 48.sp,
            letterSpacing = (-1).sp,
        ),
        titleLarge = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.ExtraBold,
            fontSize = 28.sp,
            letterSpacing = 0.sp,
        ),
        titleMedium = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = 22.sp,
            letterSpacing = 0.sp,
        ),
        labelLarge = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp,
            letterSpacing = 0.5.sp,
        ),
        labelMedium = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.SemiBold,
            fontSize = 13.sp,
            letterSpacing = 0.4.sp,
        ),
        labelSmall = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Medium,
            fontSize = 10.sp,
            letterSpacing = 0.3.sp,
        ),
        bodyLarge = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Normal,
            fontSize = 15.sp,
            letterSpacing = 0.2.sp,
            lineHeight = 22.sp,
        ),
        bodyMedium = TextStyle(
            fontFamily = fontFamily,
            fontWeight = FontWeight.Normal,
            fontSize = 13.sp,
            letterSpacing = 0.1.sp,
            lineHeight = 18.sp,
        ),
    )
