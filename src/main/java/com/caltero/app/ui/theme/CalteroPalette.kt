package com.caltero.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Plain value holder for every color the screens read; data class equality compares all nineteen
 * fields, so two palettes with the same colors are equal.
 */
data class CalteroPalette(
    val bg: Color,
    val surface: Color,
    val surfaceCard: Color,
    val surfaceInput: Color,
    val border: Color,
    val borderSubtle: Color,
    val primary: Color,
    val primaryLight: Color,
    val primaryDark: Color,
    val primaryContainer: Color,
    val gold: Color,
    val green: Color,
    val red: Color,
    val textMain: Color,
    val textMuted: Color,
    val textSubtle: Color,
    val chatMe: Color,
    val chatOther: Color,
    val bottomBarBg: Color,
)
