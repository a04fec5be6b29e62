package com.caltero.app.ui.order

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caltero.app.CalteroApiClient
import org.json.JSONObject

/**
 * Both outcomes clear the paying flag, so the wallet action can be used again after success or
 * failure.
 */
internal class PayWalletCallback(private val context: Context, private val isPayingWalletState: MutableState<Boolean>, private val refreshTriggerState: MutableState<Int>) : CalteroApiClient.Callback<JSONObject> {
    override fun onSuccess(res: JSONObject) {
        isPayingWalletState.value = false
        refreshTriggerState.value += 1
        Toast.makeText(context, "پرداخت از کیف پول با موفقیت انجام شد", Toast.LENGTH_SHORT).show()
    }

    /**
     * The error toast stays up for the long duration, and no refresh happens on failure.
     */
    override fun onError(err: String) {
        isPayingWalletState.value = false
        Toast.makeText(context, err, Toast.LENGTH_LONG).show()
    }

}
