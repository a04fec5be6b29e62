package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Placeholder for the duration field; the label names days as the unit.
 */
internal object SuggestedTimeHint {
    @Composable
    operator fun invoke() {
        Text("زمان پیشنهادی (روز)")
    }
}
