package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.models.Order
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject

/**
 * API callback that refreshes the requisition list and dashboard stats after a successful call.
 */
class TailorRequisitionsLoadCallback internal constructor(
    private val repo: CalteroRepository,
    private val isLoadingRequisitions: MutableState<Boolean>,
    private val tailorSubTab: MutableState<String>,
    private val tailorCityFilter: MutableState<String>,
    private val tailorPatternFilter: MutableState<String>,
    private val requisitionsList: MutableState<List<Order>>,
    private val tailorDashboardStats: MutableState<JSONObject>
) : CalteroApiClient.Callback<JSONObject> {
    /**
     * The result body is ignored; success only triggers a fresh reload using the current tab and
     * filters.
     */
    override fun onSuccess(result: JSONObject) {
        loadTailorRequisitions(
            repo,
            isLoadingRequisitions,
            tailorSubTab,
            tailorCityFilter,
            tailorPatternFilter,
            requisitionsList
        )
        // Stats are reloaded separately from the list, so the two requests are independent.
        loadTailorDashboardData(repo, tailorDashboardStats)
    }

    /**
     * Errors are swallowed: the list and stats keep their previous values.
     */
    override fun onError(error: String) {}
}
