package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.models.Order
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject
import android.content.Context
import androidx.compose.runtime.MutableIntState

internal class ConfirmFabricAction(
    private val repo: CalteroRepository,
    private val req: Order,
    private val isLoadingRequisitions: MutableState<Boolean>,
    private val tailorSubTab: MutableState<String>,
    private val tailorCityFilter: MutableState<String>,
    private val tailorPatternFilter: MutableState<String>,
    private val requisitionsList: MutableState<List<Order>>,
    private val tailorDashboardStats: MutableState<JSONObject?>,
) : Function0<Unit> {
    override fun invoke() {
        // Both lists and dashboard stats are reloaded only on success; a failure leaves the shown
        // data unchanged.
        repo.confirmFabricReceived(req.id) { success, _ ->
            if (success) {
                loadTailorRequisitions(
                    repo,
                    isLoadingRequisitions,
                    tailorSubTab,
                    tailorCityFilter,
                    tailorPatternFilter,
                    requisitionsList,
                )
                // Stats are refreshed as well, since the confirmation may change the dashboard
                // counts.
                loadTailorDashboardData(repo, tailorDashboardStats)
            }
        }
    }
}

internal class ConfirmFabricAction2(
    private val repo: CalteroRepository,
    private val actId: Int,
    private val context: Context,
    private val refreshTrigger: MutableIntState
) : () -> Unit {
    override fun invoke() {
        repo.confirmFabricReceived(actId, ConfirmFabricCallback(context, refreshTrigger))
    }
}
