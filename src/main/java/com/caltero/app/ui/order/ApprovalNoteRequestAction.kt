package com.caltero.app.ui.order

import org.json.JSONObject
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Requests approval of the embroidery stage, falling back to a default note when none is typed.
 */
internal class ApprovalNoteRequestAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: CalteroApiClient.Callback<JSONObject>,
    private val approvalNoteState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        repo.api.requestOrderStageApproval(
            orderId,
            "embroidery",
            approvalNoteState.value.ifBlank {
                "درخواست تایید کیفیت کوک و طرح اجراشده"
            },
            simpleCallback,
        )
        // Cleared right after the request is made, not after it succeeds.
        approvalNoteState.value = ""
    }
}
