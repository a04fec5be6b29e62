package com.caltero.app.ui.vision

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.caltero.app.ui.theme.calteroTypography

/**
 * Button content slot for submitting an order; shares labelLarge with the other action labels.
 */
internal val PatternAnalyzerSubmitLabel: @Composable RowScope.() -> Unit = {
    Text("ثبت سفارش دوخت بر اساس این الگو", style = calteroTypography.labelLarge)
}
