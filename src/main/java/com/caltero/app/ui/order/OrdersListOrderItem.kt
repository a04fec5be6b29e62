package com.caltero.app.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.caltero.app.models.Order
import com.caltero.app.repository.CalteroRepository
import java.text.NumberFormat

// Item content for the tailor orders list
class OrdersListOrderItem(
    private val filteredTailorOrders: List<Order>,
    private val nf: NumberFormat,
    private val onNavigateOrderDetail: (Int) -> Unit,
    private val selectedArchiveIds: MutableState<Set<Int>>,
    private val tailorSubTab: MutableState<String>,
    private val acceptingOrder: MutableState<Int?>,
    private val reportingProgressOrder: MutableState<Int?>,
    private val repo: CalteroRepository,
    private val isLoadingRequisitions: MutableState<Boolean>,
    private val tailorCityFilter: MutableState<String>,
    private val tailorPatternFilter: MutableState<String>,
    private val requisitionsList: MutableState<List<Order>>,
    private val tailorDashboardStats: MutableState<Map<String, Int>>,
    private val onNavigateChat: (String, String, Int) -> Unit,
    private val isArchiveMode: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be within filteredTailorOrders; the list is captured at construction, so
        // if it shrinks before the item recomposes, this throws IndexOutOfBoundsException.
        val order = filteredTailorOrders[index]
        // Reading selectedArchiveIds.value here subscribes this item to selection changes, so
        // toggling any id recomposes it.
        val isSelected = selectedArchiveIds.value.contains(order.id)
        val activeSubTab = tailorSubTab.value

        val IFormatter = nf
        // Remembered per order, so the same action instance survives recomposition until the order
        // changes.
        val onAccept = remember(order) { OrderAcceptAction(order, acceptingOrder) }
        val onReportProgress = remember(order) { OrderReportAction(order, reportingProgressOrder) }
        // Not remembered: a new action is built on every recomposition, unlike the accept and
        // detail actions.
        val onLoadRequisitions = OrderLoadRequisitionsAction(repo, order, isLoadingRequisitions, tailorSubTab, tailorCityFilter, tailorPatternFilter, requisitionsList, tailorDashboardStats)
        val onOpenChat = OrderChatAction(order, repo, onNavigateChat)
        val onOpenDetails = remember(onNavigateOrderDetail, order) { OrderDetailAction(onNavigateOrderDetail, order) }
        // isSelected is a key, so the toggle action is rebuilt whenever selection flips and always
        // carries the current state.
        val onToggleArchive = remember(isSelected, order, onNavigateOrderDetail) { OrderArchiveToggleAction(isSelected, order, onNavigateOrderDetail, isArchiveMode, selectedArchiveIds) }

        TailorWorkbenchCard(
            order,
            activeSubTab,
            isSelected,
            IFormatter,
            onAccept,
            onReportProgress,
            onLoadRequisitions,
            onOpenChat,
            onOpenDetails,
            onToggleArchive
        )
    }
}
