package com.caltero.app.ui.premium

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.caltero.app.CalteroApiClient

import org.json.JSONObject

class SubscribeCallback(
    private val plan: PremiumPlan,
    private val isBusy: MutableState<Boolean>,
    private val success: MutableState<String?>,
    private val context: Context,
    private val isActive: MutableState<Boolean>,
    private val remainingDays: MutableState<Int>,
    private val walletBalance: MutableState<Long>,
    private val error: MutableState<String?>,
    private val paymentMethod: MutableState<String>,
) : CalteroApiClient.Callback<JSONObject> {
    /**
     * Both branches clear isBusy first, so the subscribe control is released whatever the response
     * holds.
     */
    override fun onSuccess(result: JSONObject) {
        isBusy.value = false
        val gatewayUrl = result.optString("gateway_url", "")
        // A non-blank gateway_url means payment goes through the bank gateway, and the
        // subscription is not marked active here.
        if (gatewayUrl.isNotBlank()) {
            success.value = "در حال انتقال به درگاه پرداخت..."
            // If no activity can open the URL, the failure is swallowed and the redirect message
            // stays on screen.
            runCatching {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(gatewayUrl)),
                )
            }
        } else {
            success.value = result.optString("message", "عضویت ویژه با موفقیت فعال شد.")
            isActive.value = true
            remainingDays.value = plan.durationDays
            // When the response omits wallet_balance, the balance already shown is kept.
            walletBalance.value = result.optLong("wallet_balance", walletBalance.value)
        }
    }

    override fun onError(errorMessage: String) {
        isBusy.value = false
        error.value = errorMessage
        // A balance-related error switches the payment method to the bank gateway.
        if (errorMessage.contains("موجودی")) {
            paymentMethod.value = "gateway"
        }
    }
}
