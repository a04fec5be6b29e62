package com.caltero.app.ui.shop

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.caltero.app.repository.CalteroRepository

class CheckoutSubmitAction(
    private val context: Context,
    private val repo: CalteroRepository,
    private val addressText: MutableState<String>,
    private val selectedAddressId: MutableState<Int?>,
    private val isSubmittingOrder: MutableState<Boolean>,
    private val cartItems: MutableState<List<CartItem>>,
    private val recipientName: MutableState<String>,
    private val recipientPhone: MutableState<String>,
    private val city: MutableState<String>,
    private val postalCode: MutableState<String>,
    private val payMethod: MutableState<String>,
    private val onNavigateStoreOrderDetail: (Int) -> Unit,
    private val onNavigateCheckout: () -> Unit,
    private val showCheckoutSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Either a typed address or a saved address id is enough; both missing stops submission
        // before any request.
        if (getAddressText(addressText).isBlank() && getSelectedAddressId(selectedAddressId) == null) {
            Toast.makeText(context, "لطفاً آدرس تحویل مرسوله را وارد کنید", Toast.LENGTH_SHORT).show()
            return
        }
        // Set before the request so the button shows a spinner; CheckoutResultHandler resets it.
        setIsSubmittingOrder(isSubmittingOrder, true)
        // Sends (productId, quantity) pairs, e.g. two of product 7 becomes 7 to 2.
        val items = getCartItems(cartItems).map { it.product.id to it.quantity }
        repo.checkoutStoreOrderFull(
            items = items,
            addressId = getSelectedAddressId(selectedAddressId),
            recipientName = getRecipientName(recipientName).trim(),
            recipientPhone = getRecipientPhone(recipientPhone).trim(),
            city = getCity(city).trim(),
            postalCode = getPostalCode(postalCode).trim(),
            shippingAddress = getAddressText(addressText).trim(),
            payMethod = getPayMethod(payMethod),
            onComplete = CheckoutResultHandler(
                context = context,
                onNavigateStoreOrderDetail = onNavigateStoreOrderDetail,
                onNavigateCheckout = onNavigateCheckout,
                isSubmittingOrder = isSubmittingOrder,
                showCheckoutSheet = showCheckoutSheet,
                repo = repo,
                cartItems = cartItems,
            )
        )
    }
}
