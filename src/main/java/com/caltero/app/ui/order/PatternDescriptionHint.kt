package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Placeholder text; no style is set, so it takes the enclosing text style.
 */
internal object PatternDescriptionHint {
    @Composable
    operator fun invoke() {
        Text("توضیحات طرح سنتی و بخش‌های مورد نظر")
    }
}
