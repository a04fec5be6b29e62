package com.caltero.app.ui.order

import org.json.JSONObject
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Rejects stage approval apId with "changes_requested" and a fixed Persian note; no user text is
 * sent.
 */
internal class RequestStageChanges(private val repo: CalteroRepository, private val orderId: Int, private val apId: Int, private val simpleCallback: CalteroApiClient.Callback<JSONObject>) : () -> Unit {
override fun invoke() {
                                        // Like ApproveStageAction, this has no guard against
                                        // repeated taps.
                                        repo.api.decideOrderStageApproval(orderId, apId,
                                            "changes_requested",
                                            "نیاز به بازبینی کوک دارد",
                                            simpleCallback)
                                    }
}
