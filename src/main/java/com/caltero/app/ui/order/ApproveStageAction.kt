package com.caltero.app.ui.order

import org.json.JSONObject
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Approves one stage approval, apId, of the order, with a fixed Persian note.
 */
internal class ApproveStageAction(private val repo: CalteroRepository, private val orderId: Int, private val apId: Int, private val simpleCallback: CalteroApiClient.Callback<JSONObject>) : () -> Unit {
override fun invoke() {
                                        // Runs on every click; repeated taps send repeated
                                        // decisions.
                                        repo.api.decideOrderStageApproval(orderId, apId,
                                            "approved",
                                            "مورد تایید است",
                                            simpleCallback)
                                    }
}
