package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import org.json.JSONObject

/**
 * measurementsObj may be null, and it is passed on as null along with the full order.
 */
internal class OrderMeasurementsItem(private val measurementsObj: JSONObject?, private val order: JSONObject) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // Skips recomposition when the composer reports the item inputs unchanged.
        if (((p3 and 0x51) == 0x10) && p2.skipping) {
            p2.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1967832259,
                p3,
                -1,
                "com.caltero.app.ui.order.OrderDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrderDetailScreen.kt:258)"
            )
        }
        OrderMeasurementsAndFabricCard(measurementsObj, order, p2, 72)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

}
