package com.caltero.app.ui.vision

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.caltero.app.ui.theme.calteroTypography

/**
 * RowScope receiver so it fits a button content slot; labelLarge matches the gallery label.
 */
internal val PatternAnalyzerUploadLabel: @Composable RowScope.() -> Unit = {
    Text(text = "بارگذاری تصویر", style = calteroTypography.labelLarge)
}
