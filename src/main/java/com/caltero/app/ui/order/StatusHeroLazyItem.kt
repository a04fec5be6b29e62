package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Wraps StatusHeroSection as a lazy list item with the given status texts.
 */
internal fun StatusHeroLazyItem(
	status: String,
	statusDisplay: String,
	stageDisplay: String
): @Composable LazyItemScope.() -> Unit = {
	StatusHeroSection(status, statusDisplay, stageDisplay)
}
