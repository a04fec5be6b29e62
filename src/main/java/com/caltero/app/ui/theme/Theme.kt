package com.caltero.app.ui.theme

import android.app.Activity
import android.content.res.Configuration
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Root theme composable that wraps the entire app.
 *
 * An explicit [darkTheme] value wins. Otherwise the [CalteroThemeMode] held by
 * [CalteroThemeController] decides, with [CalteroThemeMode.SYSTEM] following the
 * system day/night setting.
 */
@Composable
fun CalteroTheme(
    darkTheme: Boolean? = null,
    content: @Composable () -> Unit,
) {
    // Initialise the theme controller for this context.
    val context = LocalContext.current
    LaunchedEffect(context) { CalteroThemeController.init(context) }

    // Reading the state value here subscribes this composable, so changing the controller's mode
    // recomposes the theme.
    val mode = CalteroThemeController.themeModeState.value
    val isDarkEffective = darkTheme ?: when (mode) {
        CalteroThemeMode.DARK -> true
        CalteroThemeMode.LIGHT -> false
        CalteroThemeMode.SYSTEM -> isSystemInDarkTheme()
    }
    val colorScheme = if (isDarkEffective) CalteroDarkColorScheme() else CalteroLightColorScheme()
    val palette = if (isDarkEffective) CalteroDarkPalette else CalteroLightPalette
    // Comparing before assigning keeps recomposition from writing an equal palette into shared
    // state on every pass, which would notify readers of calteroPaletteState for no change.
    if (calteroPaletteState.value != palette) {
        // Only write the shared palette when it actually changes.
        calteroPaletteState.value = palette
    }

    val view = LocalView.current
    // Runs after every successful composition, so system bar colours and icon contrast track the
    // current dark flag and scheme without a separate key.
    SideEffect {
        // Only an Activity context carries a window; in other contexts, such as previews, the bar
        // styling is skipped.
        val window = (context as? Activity)?.window
        if (window != null) {
            val controller = WindowInsetsControllerCompat(window, view)
            val isDark = isDarkEffective
            // Light bar appearance means dark icons, so it is the inverse of the dark flag to keep
            // icons readable against the background colour.
            controller.isAppearanceLightStatusBars = !isDark
            controller.isAppearanceLightNavigationBars = !isDark
            window.statusBarColor = colorScheme.background.toArgb()
            window.navigationBarColor = colorScheme.background.toArgb()
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = CalteroTypography,
        shapes = CalteroShapes,
    ) {
        // Force left-to-right layout for the whole app.
        CompositionLocalProvider(
            LocalLayoutDirection provides LayoutDirection.Ltr,
            LocalTextStyle provides CalteroDefaultTextStyle.copy(color = colorScheme.onBackground),
        ) {
            content()
        }
    }
}

/** Reads the night flag from the current context's configuration. */
@Composable
fun isSystemInDarkTheme(): Boolean {
    val context = LocalContext.current
    // Masking isolates the night bits of uiMode; any value other than UI_MODE_NIGHT_YES, including
    // undefined, counts as light.
    return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
        Configuration.UI_MODE_NIGHT_YES
}
