package com.caltero.app.ui.vision

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.caltero.app.ui.theme.CalteroIcons
import com.caltero.app.ui.theme.CalteroTheme

/**
 * Back icon tinted onSurface to match the title; contentDescription gives screen readers a spoken
 * label.
 */
internal val PatternAnalyzerBackIcon: @Composable () -> Unit = {
    Icon(CalteroIcons.navArrowLeft, contentDescription = "بازگشت", tint = CalteroTheme.colorScheme.onSurface)
}
