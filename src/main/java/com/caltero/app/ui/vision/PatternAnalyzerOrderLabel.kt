package com.caltero.app.ui.vision

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.caltero.app.ui.theme.CalteroTheme
import com.caltero.app.ui.theme.calteroTypography

/**
 * Primary color and smaller labelMedium set this apart from the labelLarge button labels, suiting
 * a lighter text-style action.
 */
internal val PatternAnalyzerOrderLabel: @Composable RowScope.() -> Unit = {
    Text(text = "سفارش دوخت", color = CalteroTheme.colorScheme.primary, style = calteroTypography.labelMedium)
}
