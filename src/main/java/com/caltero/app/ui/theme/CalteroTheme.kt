package com.caltero.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable

/**
 * Pass-through to MaterialTheme, so values come from the nearest enclosing MaterialTheme in
 * composition.
 */
object CalteroTheme {
    val colorScheme: ColorScheme
        @Composable get() = MaterialTheme.colorScheme

    val typography: Typography
        @Composable get() = MaterialTheme.typography

    val shapes: Shapes
        @Composable get() = MaterialTheme.shapes

    val isDark: Boolean
        /**
         * Reference identity, not equality: a palette equal in colors to the dark one but a
         * different instance reads as not dark.
         */
        @Composable get() = calteroPaletteState.value === calteroDarkPalette
}
