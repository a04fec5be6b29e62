package com.caltero.app.ui.order

import org.json.JSONObject
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Shares the reason and description state with ReportDeliveryIssue, so both send the same text.
 */
internal class RequestRevision(private val repo: CalteroRepository, private val orderId: Int, private val simpleCallback: CalteroApiClient.Callback<JSONObject>, private val issueReason: MutableState<String>, private val issueDesc: MutableState<String>) : () -> Unit {
override fun invoke() {
                                        // The reason must be non-blank; the description may be
                                        // empty and is still sent.
                                        if (issueReason.value.isBlank().not()) {
                                            repo.api.requestRevision(orderId,
                                                issueReason.value.trim(),
                                                issueDesc.value.trim(),
                                                simpleCallback)
                                        }
                                    }
}
