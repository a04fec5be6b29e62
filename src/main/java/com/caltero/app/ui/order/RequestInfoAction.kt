package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import org.json.JSONObject
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import com.caltero.app.repository.CalteroRepository

internal class RequestInfoAction(
    private val req: JSONObject,
    private val requestInfoTarget: MutableState<JSONObject?>,
    private val requestInfoNote: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        requestInfoTarget.value = req
        requestInfoNote.value = ""
    }
}

/**
 * Sends the customer-info request for the target order, refusing blank notes.
 */
private class RequestInfoAction2(
    private val context: Context,
    private val repo: CalteroRepository,
    private val target: JSONObject,
    private val requestInfoNote: MutableState<String>,
    private val requestInfoBusy: MutableState<Boolean>,
    private val requestInfoTarget: MutableState<JSONObject?>,
    private val refreshTrigger: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // A note of only whitespace counts as empty and is never sent.
        if (requestInfoNote.value.trim().isEmpty()) {
            Toast.makeText(context, "متن پیام را وارد فرمایید", Toast.LENGTH_SHORT).show()
        } else {
            // Set before the call so the label shows the sending state; the result handler resets
            // it.
            requestInfoBusy.value = true
            // The trimmed note is sent; a missing "id" is sent as 0.
            repo.requestOrderInfo(target.optInt("id"), requestInfoNote.value.trim(), RequestInfoResultHandler(context, requestInfoBusy, requestInfoTarget, refreshTrigger))
        }
    }
}
