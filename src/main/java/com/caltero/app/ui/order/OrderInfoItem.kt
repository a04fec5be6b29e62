package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.json.JSONArray

/**
 * All inputs come from the parent; the item only hands them to OrderInfoCard.
 */
internal class OrderInfoItem(private val title: String, private val code: String, private val createdAt: String, private val orderTypesArray: JSONArray) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // When nothing changed and the composer can skip, the item returns early and keeps its
        // previous output.
        if (((p3 and 0x51) == 0x10) && p2.skipping) {
            p2.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -2019588927,
                p3,
                -1,
                "com.caltero.app.ui.order.OrderDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrderDetailScreen.kt:233)"
            )
        }
        OrderInfoCard(title, code, createdAt, orderTypesArray, p2, 4096)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

}
