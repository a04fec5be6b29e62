package com.caltero.app.ui.shop

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.caltero.app.repository.CalteroRepository

private class ClearCartAction(
    private val repo: CalteroRepository,
    private val context: Context,
    private val cartItems: MutableState<List<CartItem>>
) : () -> Unit {
    override fun invoke() {
        // Clear first, then reload, so the shown list reflects the repository after the change.
        repo.clearCart()
        cartItems.refreshCart(repo)
        // The toast is shown unconditionally, whether or not the cart held items.
        Toast.makeText(context, "سبد خرید خالی شد", Toast.LENGTH_SHORT).show()
    }
}
