package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.models.Product
import com.caltero.app.models.StoreOrder
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject

/**
 * After a store request succeeds, reloads all store lists so they reflect the change.
 */
@Suppress("LongParameterList")
private class StoreDataCallback(
    private val repo: CalteroRepository,
    private val isLoadingStore: MutableState<Boolean>,
    private val storeStatusFilter: MutableState<String?>,
    private val storeSubTab: MutableState<String>,
    private val storeOrders: MutableState<List<StoreOrder>>,
    private val myProducts: MutableState<List<Product>>,
    private val myPurchases: MutableState<List<StoreOrder>>
) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(result: JSONObject) { loadStoreData(repo, isLoadingStore, storeStatusFilter, storeSubTab, storeOrders, myProducts, myPurchases) }
    /**
     * Errors are ignored: nothing reloads, and isLoadingStore is left unchanged.
     */
    override fun onError(error: String) {}
}
