package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Order
import com.caltero.app.models.Product
import com.caltero.app.models.StoreOrder
import com.caltero.app.repository.CalteroRepository

// Closes the menu and reloads the data of the currently shown segment.
@Suppress("LongParameterList")
private class ReloadActiveSegmentAction(
    private val showMenu: MutableState<Boolean>,
    private val activeSegment: MutableState<String>,
    private val repo: CalteroRepository,
    private val isLoadingOrders: MutableState<Boolean>,
    private val activeStatusFilter: MutableState<String?>,
    private val ordersList: MutableState<List<Order>>,
    private val isLoadingRequisitions: MutableState<Boolean>,
    private val tailorSubTab: MutableState<String>,
    private val tailorCityFilter: MutableState<String?>,
    private val tailorPatternFilter: MutableState<String?>,
    private val requisitionsList: MutableState<List<Order>>,
    private val isLoadingStore: MutableState<Boolean>,
    private val storeStatusFilter: MutableState<String?>,
    private val storeSubTab: MutableState<String>,
    private val storeOrders: MutableState<List<StoreOrder>>,
    private val myProducts: MutableState<List<Product>>,
    private val myPurchases: MutableState<List<StoreOrder>>
) : Function0<Unit> {
    /**
     * Closing the menu happens first so it stays closed even when no segment matches.
     */
    override fun invoke() {
        showMenu.value = false
        // Segment names must match exactly the strings set by the Select*SegmentAction classes;
        // any other value reloads nothing.
        when (activeSegment.value) {
            "سفارشات" -> loadCustomerOrders(repo, isLoadingOrders, activeStatusFilter, ordersList)
            "خیاطی من" -> loadTailorRequisitions(repo, isLoadingRequisitions, tailorSubTab, tailorCityFilter, tailorPatternFilter, requisitionsList)
            "فروشگاه من" -> loadStoreData(repo, isLoadingStore, storeStatusFilter, storeSubTab, storeOrders, myProducts, myPurchases)
        }
    }
}
