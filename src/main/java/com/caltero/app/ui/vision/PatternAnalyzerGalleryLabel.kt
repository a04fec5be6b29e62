package com.caltero.app.ui.vision

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.caltero.app.ui.theme.calteroTypography

/**
 * RowScope receiver lets this be passed directly as a button's content slot lambda.
 */
internal val PatternAnalyzerGalleryLabel: @Composable RowScope.() -> Unit = {
    Text(text = "انتخاب از گالری", style = calteroTypography.labelLarge)
}
