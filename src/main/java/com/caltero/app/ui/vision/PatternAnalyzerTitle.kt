package com.caltero.app.ui.vision

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.caltero.app.ui.theme.CalteroTheme
import com.caltero.app.ui.theme.calteroTypography

/**
 * Title lambda for the pattern analyzer screen; the Persian text relies on right-to-left layout
 * from the surrounding composition.
 */
internal val PatternAnalyzerTitle: @Composable () -> Unit = {
    Text(
        text = "تحلیل هوشمند الگو و نقشه دوخت",
        style = calteroTypography.titleLarge,
        color = CalteroTheme.colorScheme.onSurface,
    )
}
