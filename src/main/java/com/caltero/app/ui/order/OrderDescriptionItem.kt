package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * The description is passed through unchanged, so an empty string still reaches
 * OrderDescriptionCard.
 */
internal class OrderDescriptionItem(private val description: String) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // Skips recomposition when the composer reports the item inputs unchanged.
        if (((p3 and 0x51) == 0x10) && p2.skipping) {
            p2.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -461725979,
                p3,
                -1,
                "com.caltero.app.ui.order.OrderDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrderDetailScreen.kt:244)"
            )
        }
        OrderDescriptionCard(description, p2, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

}
