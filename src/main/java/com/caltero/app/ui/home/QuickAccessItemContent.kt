package com.caltero.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.caltero.app.ui.theme.CalteroQuickAccessRowUiUx

/**
 * Passes the four navigation callbacks unchanged to the quick access row; the LazyItemScope
 * argument is not used.
 */
internal class QuickAccessItemContent(
    val onNavigateShop: () -> Unit,
    val onNavigateTailors: () -> Unit,
    val onNavigatePatternAnalyzer: () -> Unit,
    val onNavigateExplore: () -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        CalteroQuickAccessRowUiUx(
            onNavigateShop = onNavigateShop,
            onNavigateTailors = onNavigateTailors,
            onNavigatePatternAnalyzer = onNavigatePatternAnalyzer,
            onNavigateExplore = onNavigateExplore
        )
    }
}
