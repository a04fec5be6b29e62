package com.caltero.app.ui.order

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltero.app.ui.theme.CalteroUiUx
import android.content.Context
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject

// Stage filter chip shown for one entry of the stage list; tapping it selects that stage.
class WorkbenchItemContent(
    private val items: List<Pair<String, String>>,
    private val activeStageFilter: MutableState<String>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        val stage = item.first
        val label = item.second
        val isActive = activeStageFilter.value == stage
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(if (isActive) CalteroUiUx.purple.copy(alpha = 0.25f) else CalteroUiUx.cardBgDark)
                .border(1.dp, if (isActive) CalteroUiUx.purple else CalteroUiUx.borderDark, RoundedCornerShape(14.dp))
                .clickable(
                    onClick = remember(stage) { StageFilterSelectAction(stage, activeStageFilter) }
                )
                .padding(horizontal = 10.dp, vertical = 5.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = label,
                color = if (isActive) CalteroUiUx.purple else CalteroUiUx.text2,
                fontSize = 11.5.sp,
                fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}

/**
 * Renders one row of the workbench list; every callback and dialog state is passed in so the row
 * holds no state of its own.
 */
private class WorkbenchItemContent2(
    private val items: List<Any>,
    private val onNavigateOrderDetail: (Int) -> Unit,
    private val onNavigateChat: (Int, String, String) -> Unit,
    private val repo: CalteroRepository,
    private val context: Context,
    private val refreshTrigger: MutableIntState,
    private val progressTargetOrder: MutableState<JSONObject?>,
    private val progressStage: MutableState<String>,
    private val progressPercent: MutableFloatState,
    private val progressText: MutableState<String>,
    private val shipmentTargetOrder: MutableState<JSONObject?>,
    private val shipmentTrackingCode: MutableState<String>,
    private val shipmentCarrier: MutableState<String>,
    private val shipmentMethod: MutableState<String>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Throws ClassCastException if an item is not a JSONObject; the list is assumed to hold
        // only order objects.
        val order = items[index] as JSONObject
        // optInt yields 0 when "id" is missing, so such rows share id 0 for detail, chat, cancel
        // and confirm.
        val id = order.optInt("id")
        val customerName = order.optJSONObject("customer")?.optString("username", "مشتری") ?: "مشتری"
        ActiveTailoringCard(
            id = id,
            code = order.optString("code", "#$id"),
            title = order.optString("title", "سفارش دوخت"),
            status = order.optString("status", ""),
            stage = order.optString("current_stage", ""),
            pearlAmount = Math.round(order.optLong("final_price", order.optLong("suggested_price", 0L)) * 0.88),
            customerName = customerName,
            onOpenDetail = remember(onNavigateOrderDetail, id) { OrderDetailClick(onNavigateOrderDetail, id) },
            onOpenChat = remember(onNavigateChat, id, customerName) { ChatClick(onNavigateChat, id, customerName) },
            onCancelOrder = CancelAction(repo, id, context, refreshTrigger),
            onReportProgress = ProgressReportAction(order, progressTargetOrder, progressStage, progressPercent, progressText),
            onConfirmStage = ConfirmAction(repo, id, context, refreshTrigger),
            onReportShipment = ShipmentReportAction(order, shipmentTargetOrder, shipmentTrackingCode, shipmentCarrier, shipmentMethod)
        )
    }
}
