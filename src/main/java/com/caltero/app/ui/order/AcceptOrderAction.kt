package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository
import org.json.JSONObject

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
        val price = readAcceptPrice(acceptPriceStr).toIntOrNull() ?: 0
        val days = readAcceptDays(acceptDaysStr).toIntOrNull() ?: 7
        // All three text fields must be non-blank and price and days positive, or nothing is sent
        // and only the warning toast shows.
        if (price > 0 && days > 0 && readAcceptAddress(acceptAddressStr).isNotBlank() && readAcceptPostal(acceptPostalStr).isNotBlank() && readAcceptContact(acceptContactStr).isNotBlank()) {
            // The dialog closes before the request returns, so a failure is reported by toast
            // alone with the entered fields still kept.
            writeShowAcceptDialog(showAcceptDialog, false)
            repo.api.acceptOrder(
                orderId, price, days, readAcceptAddress(acceptAddressStr), readAcceptPostal(acceptPostalStr), readAcceptContact(acceptContactStr),
                null, object : CalteroApiClient.Callback<JSONObject> {
                    override fun onSuccess(result: JSONObject) {
                        val cur = readRefreshTrigger(refreshTrigger)
                        // Bumping the counter lets observers of refreshTrigger reload the order
                        // after it is accepted.
                        writeRefreshTrigger(refreshTrigger, cur + 1)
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
