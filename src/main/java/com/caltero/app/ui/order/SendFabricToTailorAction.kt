package com.caltero.app.ui.order

import org.json.JSONObject
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository

/**
 * Sends fabric to the tailor by post, but only once a tracking code has been entered.
 */
internal class SendFabricToTailorAction(
    private val repo: CalteroRepository,
    private val orderId: Int,
    private val simpleCallback: CalteroApiClient.Callback<JSONObject>,
    private val context: Context,
    private val fabricTrackingCodeState: MutableState<String>,
    private val fabricCarrierState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // A blank or whitespace-only code never reaches the API; the check and the sent value read
        // the state separately.
        if (fabricTrackingCodeState.value.isNotBlank()) {
            // The code and carrier are trimmed here, so stored state keeps any spaces the user
            // typed.
            repo.api.sendFabricToTailor(
                orderId,
                fabricTrackingCodeState.value.trim(),
                fabricCarrierState.value.trim(),
                "post",
                null,
                simpleCallback,
            )
        } else {
            // Shown instead of any request when the tracking code is blank.
            Toast.makeText(context, "کد رهگیری پستی را وارد کنید", Toast.LENGTH_SHORT).show()
        }
    }
}
