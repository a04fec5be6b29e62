package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject

internal class OrderLifecycleItem(private val orderId: Int, private val order: JSONObject, private val status: String, private val isViewerCustomer: Boolean, private val isViewerTailor: Boolean, private val tailorObj: JSONObject?, private val repo: CalteroRepository, private val refreshTriggerState: MutableState<Int>) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        if (((p3 and 0x51) == 0x10) && p2.skipping) {
            p2.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1045193929,
                p3,
                -1,
                "com.caltero.app.ui.order.OrderDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrderDetailScreen.kt:399)"
            )
        }
        // A missing tailor object becomes hasTailor false and tailorId 0, so the hub always gets a
        // non-null ID.
        val hasTailor = tailorObj != null
        // If the object has no "id", optInt also gives 0, the same as having no tailor at all.
        val tailorId = tailorObj?.optInt("id", 0) ?: 0
        p2.startReplaceableGroup(1478471656)
        val value = p2.rememberedValue()
        // The refresh lambda is built only on the first composition and reused afterwards, so it
        // keeps the first state it captured.
        val remembered = if (value === androidx.compose.runtime.Composer.Companion.Empty) {
            val it = RefreshTriggerIncrement(refreshTriggerState)
            p2.updateRememberedValue(it)
            it
        } else {
            value
        }
        val onRefresh = remembered as Function0<kotlin.Unit>
        p2.endReplaceableGroup()
        // 117440576 is the changed-flags value passed under the Compose calling convention, not
        // app data.
        OrderLifecycleActionsAndQualityHub(
            orderId,
            order,
            status,
            isViewerCustomer,
            isViewerTailor,
            hasTailor,
            tailorId,
            repo,
            onRefresh,
            p2,
            117440576
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

}
