package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject
import com.caltero.app.models.Order
import androidx.compose.runtime.MutableIntState

/**
 * Submits the accept form for one order; bound as a click handler, so it takes no arguments and
 * reads every field from the shared states.
 */
internal class AcceptOrderAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val context: Context,
    private val acceptPriceStr: MutableState<String>,
    private val acceptDaysStr: MutableState<String>,
    private val acceptAddressStr: MutableState<String>,
    private val acceptPostalStr: MutableState<String>,
    private val acceptContactStr: MutableState<String>,
    private val showAcceptDialog: MutableState<Boolean>,
    private val refreshTrigger: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        // Unparseable or empty price becomes 0, which then fails the check below; empty days
        // default to 7, so days may be left blank.
        val price = acceptPriceStr.value.toIntOrNull() ?: 0
        val days = acceptDaysStr.value.toIntOrNull() ?: 7
        // All three text fields must be non-blank and price and days positive, or nothing is sent
        // and only the warning toast shows.
        if (price > 0 && days > 0 && acceptAddressStr.value.isNotBlank() && acceptPostalStr.value.isNotBlank() && acceptContactStr.value.isNotBlank()) {
            // The dialog closes before the request returns, so a failure is reported by toast
            // alone with the entered fields still kept.
            showAcceptDialog.value = false
            repo.api.acceptOrder(
                orderId, price, days, acceptAddressStr.value, acceptPostalStr.value, acceptContactStr.value,
                null, object : CalteroApiClient.Callback<JSONObject> {
                    override fun onSuccess(result: JSONObject) {
                        val cur = refreshTrigger.value
                        // Bumping the counter lets observers of refreshTrigger reload the order
                        // after it is accepted.
                        refreshTrigger.value = cur + 1
                        Toast.makeText(context, "سفارش با موفقیت پذیرفته شد", Toast.LENGTH_SHORT).show()
                    }
                    override fun onError(error: String) {
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                    }
                })
        } else {
            Toast.makeText(context, "لطفاً تمام اطلاعات الزامی را وارد کنید", Toast.LENGTH_SHORT).show()
        }
    }
}

internal class AcceptOrderAction2(
    private val req: Order,
    private val acceptingOrder: MutableState<Order?>,
) : Function0<Unit> {
    override fun invoke() {
        // Setting the state to this order marks it as the one being accepted.
        acceptingOrder.value = req
    }
}

internal class AcceptOrderAction3(
    private val req: JSONObject,
    private val acceptTargetOrder: MutableState<JSONObject?>
) : () -> Unit {
    override fun invoke() {
        acceptTargetOrder.value = req
    }
}

internal class AcceptOrderAction4(private val context: Context, private val repo: CalteroRepository, private val target: JSONObject, private val acceptWorkshopAddress: MutableState<String>, private val acceptPostalCode: MutableState<String>, private val acceptPhoneContact: MutableState<String>, private val acceptBusy: MutableState<Boolean>, private val acceptTargetOrder: MutableState<JSONObject?>, private val refreshTrigger: MutableIntState) : Function0<Unit> {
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
