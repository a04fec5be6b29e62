package com.caltero.app.ui.viewmodel

import com.caltero.app.models.Product
import com.caltero.app.models.StoreOrder

// ─── Shop Screen State ───

sealed interface ShopState : MviState {

    object ProductsLoading : ShopState

    /**
     * One state holds both the list and its filters, so changing category or paging replaces the
     * whole value instead of mutating it.
     */
    data class ProductsLoaded(
        val products: List<Product>,
        val categories: List<String>,
        val currentCategory: String?,
        val hasMore: Boolean
    ) : ShopState

    data class ProductsError(val message: String) : ShopState

    data class ProductDetailLoaded(
        val product: Product,
        val selectedSize: String?,
        val quantity: Int
    ) : ShopState

    /**
     * Carries the requested id so an error or retry can name the product before it loads.
     */
    data class ProductDetailLoading(val productId: Int) : ShopState

    data class ProductDetailError(val productId: Int, val message: String) : ShopState

    /**
     * Money fields are whole Ints with no currency or unit recorded here, so callers must agree on
     * the unit.
     */
    data class CartLoaded(
        val items: List<CartItem>,
        val subtotal: Int,
        val shippingCost: Int,
        val total: Int
    ) : ShopState

    object CartUpdated : ShopState

    object CheckoutProcessing : ShopState

    /**
     * The order id comes paired with a payment authority string, so this state is reached only
     * once both exist.
     */
    data class CheckoutSuccess(val orderId: Int, val authority: String) : ShopState
    data class CheckoutError(val message: String) : ShopState

    data class OrdersLoaded(val orders: List<StoreOrder>) : ShopState

    data class OrderDetailLoaded(val order: StoreOrder) : ShopState

}
