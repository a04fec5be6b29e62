package com.caltero.app.ui.shop

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository

class CheckoutResultHandler(
    private val context: Context,
    private val onNavigateStoreOrderDetail: (Int) -> Unit,
    private val onNavigateCheckout: () -> Unit,
    private val isSubmittingOrder: MutableState<Boolean>,
    private val showCheckoutSheet: MutableState<Boolean>,
    private val repo: CalteroRepository,
    private val cartItems: MutableState<List<CartItem>>,
) : (Int?, Boolean, String?) -> Unit {
    override fun invoke(orderId: Int?, isInstant: Boolean, errMsg: String?) {
        // Cleared first on every outcome so the submit button leaves its spinner state even on
        // failure.
        setIsSubmittingOrder(isSubmittingOrder, false)
        // A null or non-positive id counts as failure, whatever errMsg holds.
        if (orderId != null && orderId > 0) {
            setShowCheckoutSheet(showCheckoutSheet, false)
            refreshCart(repo, cartItems)
            val successMsg = if (isInstant) "سفارش شما با موفقیت ثبت و پرداخت شد"
                             else "سفارش ثبت شد؛ آماده پرداخت"
            Toast.makeText(context, successMsg, Toast.LENGTH_LONG).show()
            onNavigateStoreOrderDetail(orderId)
        } else {
            // A balance shortfall is recognised only by the Persian word for balance appearing in
            // the server message.
            val isInsufficientBalance = errMsg?.contains("موجودی") == true
            if (isInsufficientBalance) {
                setShowCheckoutSheet(showCheckoutSheet, false)
                // errMsg is non-null here because contains matched on it.
                Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show()
                // On a balance shortfall the sheet closes and the user is sent to checkout instead
                // of staying on the form.
                onNavigateCheckout()
            } else {
                // Other errors keep the sheet open so the entered address is not lost.
                Toast.makeText(context, errMsg ?: "خطا در ثبت سفارش", Toast.LENGTH_LONG).show()
            }
        }
    }
}
