package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Order
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject

/**
 * Reload hook for a success-flag callback; refreshes list and stats only on success.
 */
internal class TailorRequisitionsReloadOnSuccess(
    private val repo: CalteroRepository,
    private val isLoadingRequisitions: MutableState<Boolean>,
    private val tailorSubTab: MutableState<String>,
    private val tailorCityFilter: MutableState<String>,
    private val tailorPatternFilter: MutableState<String>,
    private val requisitionsList: MutableState<List<Order>>,
    private val tailorDashboardStats: MutableState<JSONObject>
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        // The message is unused, and on failure nothing is reloaded, so shown data stays as it
        // was.
        if (success) {
            loadTailorRequisitions(
                repo,
                isLoadingRequisitions,
                tailorSubTab,
                tailorCityFilter,
                tailorPatternFilter,
                requisitionsList
            )
            // Stats reload alongside the list so counts match the changed requisitions.
            loadTailorDashboardData(repo, tailorDashboardStats)
        }
    }
}
