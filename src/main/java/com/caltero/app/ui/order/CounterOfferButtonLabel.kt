package com.caltero.app.ui.order

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Label for the counter-offer button; text depends on counterBusy and is recomposed when it
 * changes.
 */
internal class CounterOfferButtonLabel(
    private val counterBusy: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            text = if (counterBusy.value) "\u062f\u0631 \u062d\u0627\u0644 \u0627\u0631\u0633\u0627\u0644..." else "\u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0645\u062a\u0642\u0627\u0628\u0644",
            color = Color.White,
        )
    }

}
