package com.caltero.app.ui.order

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Placeholder for the price field; the label names toman as the unit.
 */
internal object SuggestedPriceHint {
    @Composable
    operator fun invoke() {
        Text("قیمت پیشنهادی (تومان)")
    }
}
