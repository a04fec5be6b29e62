package com.caltero.app.ui.order

import org.json.JSONObject
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Reports a delivery issue with the same rules as RequestRevision: the reason is required, the
 * description optional.
 */
internal class ReportDeliveryIssue(private val repo: CalteroRepository, private val orderId: Int, private val simpleCallback: CalteroApiClient.Callback<JSONObject>, private val issueReason: MutableState<String>, private val issueDesc: MutableState<String>) : () -> Unit {
override fun invoke() {
                                        // A blank reason makes the click a no-op and the callback
                                        // is never called.
                                        if (issueReason.value.isBlank().not()) {
                                            repo.api.reportOrderDeliveryIssue(orderId,
                                                issueReason.value.trim(),
                                                issueDesc.value.trim(),
                                                simpleCallback)
                                        }
                                    }
}
