package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject

internal class AcceptOrderAction(private val context: Context, private val repo: CalteroRepository, private val target: JSONObject, private val acceptWorkshopAddress: MutableState<String>, private val acceptPostalCode: MutableState<String>, private val acceptPhoneContact: MutableState<String>, private val acceptBusy: MutableState<Boolean>, private val acceptTargetOrder: MutableState<JSONObject?>, private val refreshTrigger: MutableIntState) : Function0<Unit> {
    /**
     * All three contact fields are required; whitespace-only values count as empty.
     */
    override fun invoke() {
        if (acceptWorkshopAddress.value.trim().isEmpty()
            || acceptPostalCode.value.trim().isEmpty()
            || acceptPhoneContact.value.trim().isEmpty()
        ) {
            Toast.makeText(context, "\u0644\u0637\u0641\u0627 \u062a\u0645\u0627\u0645 \u0641\u06cc\u0644\u062f\u0647\u0627 \u0631\u0627 \u062a\u06a9\u0645\u06cc\u0644 \u0641\u0631\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_SHORT).show()
            return
        }
        // Busy is raised only after validation passes, so a rejected form never shows progress.
        acceptBusy.value = true
        // optInt yields 0 when the target has no usable "id".
        repo.api.acceptOrderWithDetails(
            target.optInt("id"),
            acceptWorkshopAddress.value.trim(),
            acceptPostalCode.value.trim(),
            acceptPhoneContact.value.trim(),
            AcceptOrderCallback(context, acceptBusy, acceptTargetOrder, refreshTrigger)
        )
    }
}
