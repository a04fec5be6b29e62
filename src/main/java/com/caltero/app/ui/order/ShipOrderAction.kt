package com.caltero.app.ui.order

import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import org.json.JSONObject

/**
 * Shipping needs a non-blank tracking code; a blank carrier is still sent, trimmed.
 */
internal class ShipOrderAction(private val repo: CalteroRepository, private val orderId: Int, private val simpleCallback: CalteroApiClient.Callback<JSONObject>, private val shipTrackingCode: MutableState<String>, private val shipCarrier: MutableState<String>) : () -> Unit {
override fun invoke() {
        // A blank or whitespace-only code makes the click a silent no-op with no callback.
        if (shipTrackingCode.value.isNullOrBlank() == false) {
            repo.api.shipOrder(orderId, "post", shipCarrier.value.trim(), shipTrackingCode.value.trim(), simpleCallback)
        }
    }
}

class ShipOrderAction2(
    private val repo: CalteroRepository,
    private val target: JSONObject,
    private val shipmentMethod: MutableState<String>,
    private val shipmentCarrier: MutableState<String>,
    private val shipmentTrackingCode: MutableState<String>,
    private val shipmentBusy: MutableState<Boolean>,
    private val shipmentTargetOrder: MutableState<JSONObject?>,
    private val context: Context,
    private val refreshTrigger: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // A blank tracking code stops the request before busy is set, so nothing is sent and the
        // label does not change.
        if (shipmentTrackingCode.value.isBlank()) {
            Toast.makeText(
                context,
                "کد رهگیری پستی الزامی است",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Busy stays true until ShipmentResultCallback runs, whether the request succeeds or
        // fails.
        shipmentBusy.value = true
        // Carrier and tracking code are trimmed here; the method value is sent exactly as stored.
        repo.shipOrder(
            target.optInt("id"),
            shipmentMethod.value,
            shipmentCarrier.value.trim(),
            shipmentTrackingCode.value.trim(),
            callback = ShipmentResultCallback(
                context = context,
                shipmentBusy = shipmentBusy,
                shipmentTargetOrder = shipmentTargetOrder,
                refreshTrigger = refreshTrigger,
            ),
        )
    }
}
