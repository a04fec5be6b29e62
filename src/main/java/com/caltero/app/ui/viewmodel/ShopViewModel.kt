package com.caltero.app.ui.viewmodel

import androidx.lifecycle.viewModelScope
import com.caltero.app.CalteroApiClient
import com.caltero.app.models.Product
import com.caltero.app.models.StoreOrder
import com.caltero.app.repository.CalteroRepository
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ShopViewModel(
    private val repository: CalteroRepository
) : BaseViewModel<ShopState, ShopEvent, ShopEffect>() {
    
    /**
     * The cart lives only in this ViewModel's memory and is lost when it is cleared.
     */
    private var _cartItems = mutableListOf<CartItem>()
    private var _currentCategory: String? = null
    private var _currentPage = 1
    private var _hasMore = true
    
    override fun initialState(): ShopState = ShopState.ProductsLoading
    
    companion object {
        private const val FREE_SHIPPING_THRESHOLD = 5_000_000
        private const val SHIPPING_COST = 50_000
    }
    
    override fun reduce(state: ShopState, event: ShopEvent): ShopState {
        return when (event) {
            is ShopEvent.LoadProducts -> {
                // Only page 1 resets the paging fields and category. Later pages keep the category
                // chosen on page 1.
                if (event.page == 1) {
                    _currentCategory = event.category
                    _currentPage = 1
                    _hasMore = true
                }
                loadProducts(event.category, event.page)
                ShopState.ProductsLoading
            }
            
            is ShopEvent.LoadProductDetail -> {
                loadProductDetail(event.productId)
                ShopState.ProductDetailLoading(event.productId)
            }
            
            is ShopEvent.SelectCategory -> {
                // Changing category always restarts from page 1 and re-enables paging.
                _currentCategory = event.category
                _currentPage = 1
                _hasMore = true
                loadProducts(event.category, 1)
                ShopState.ProductsLoading
            }
            
            is ShopEvent.AddToCart -> {
                addToCart(event.product, event.size, event.quantity)
                ShopState.CartUpdated
            }
            
            is ShopEvent.UpdateCartQuantity -> {
                updateCartQuantity(event.productId, event.quantity)
                ShopState.CartUpdated
            }
            
            is ShopEvent.RemoveFromCart -> {
                removeFromCart(event.productId)
                ShopState.CartUpdated
            }
            
            is ShopEvent.ClearCart -> {
                _cartItems.clear()
                ShopState.CartUpdated
            }
            
            is ShopEvent.LoadCart -> {
                // The cart totals are pushed through setState. The reducer then keeps the current
                // state rather than choosing one itself.
                updateCartState()
                state
            }
            
            is ShopEvent.ProceedToCheckout -> {
                checkout(event.addressId)
                ShopState.CheckoutProcessing
            }
            
            is ShopEvent.PayWithWallet -> {
                payWithWallet(event.orderId)
                ShopState.CheckoutProcessing
            }
            
            is ShopEvent.PayWithGateway -> {
                payWithGateway(event.orderId, event.mobile)
                ShopState.CheckoutProcessing
            }
            
            is ShopEvent.LoadStoreOrders -> {
                loadStoreOrders()
                state
            }
            
            is ShopEvent.LoadOrderDetail -> {
                loadOrderDetail(event.orderId)
                state
            }
        }
    }
    
    override fun handleEffect(effect: ShopEffect) {
    }
    
    private fun loadProducts(category: String?, page: Int) {
        viewModelScope.launch {
            repository.api.getProducts(object : CalteroApiClient.Callback<JSONArray> {
                override fun onSuccess(result: JSONArray) {
                    val products = mutableListOf<Product>()
                    for (i in 0 until result.length()) {
                        // Array entries that are not JSON objects are skipped, so the list can be
                        // shorter than the response.
                        val obj = result.optJSONObject(i) ?: continue
                        val seller = obj.optJSONObject("seller")
                        // The seller name falls back from business_name to username to an empty
                        // string. A missing seller object also gives empty strings.
                        products.add(
                            Product(
                                id = obj.optInt("id"),
                                title = obj.optString("title", ""),
                                description = obj.optString("description", ""),
                                price = obj.optInt("price", 0),
                                category = obj.optString("category", "clothing"),
                                image = obj.optString("image", ""),
                                stock = obj.optInt("stock", 0),
                                sellerName = seller?.optString("business_name", seller.optString("username", "")) ?: "",
                                sellerAvatar = seller?.optString("avatar", "") ?: ""
                            )
                        )
                    }
                    // A full page of 20 or more items is taken to mean another page may exist; a
                    // page of 19 or fewer ends paging.
                    _hasMore = products.size >= 20
                    // Categories come only from the products on this page, in first-seen order
                    // without duplicates.
                    val categories = products.map { it.category }.distinct()
                    setState(ShopState.ProductsLoaded(products, categories, _currentCategory, _hasMore))
                }
                
                override fun onError(error: String) {
                    setState(ShopState.ProductsError(error))
                }
            })
        }
    }
    
    private fun loadProductDetail(productId: Int) {
        viewModelScope.launch {
            repository.api.getProductDetail(productId, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    // Unlike the list, the detail view reads only business_name for the seller,
                    // with no username fallback.
                    val product = Product(
                        id = result.optInt("id"),
                        title = result.optString("title", ""),
                        description = result.optString("description", ""),
                        price = result.optInt("price", 0),
                        category = result.optString("category", "clothing"),
                        image = result.optString("image", ""),
                        stock = result.optInt("stock", 0),
                        sellerName = result.optJSONObject("seller")?.optString("business_name", "") ?: "",
                        sellerAvatar = result.optJSONObject("seller")?.optString("avatar", "") ?: ""
                    )
                    setState(ShopState.ProductDetailLoaded(product, null, 1))
                }
                
                override fun onError(error: String) {
                    setState(ShopState.ProductDetailError(productId, error))
                }
            })
        }
    }
    
    private fun addToCart(product: Product, size: String?, quantity: Int) {
        // A cart line is keyed by product id plus size, so the same product in two sizes makes two
        // lines. A null size only matches another null size.
        val existingIndex = _cartItems.indexOfFirst { 
            it.product.id == product.id && it.selectedSize == size 
        }
        
        if (existingIndex >= 0) {
            val existing = _cartItems[existingIndex]
            // Adding an existing line sums the quantities, e.g. 2 in the cart plus 3 added gives
            // 5, rather than adding a duplicate line.
            _cartItems[existingIndex] = existing.copy(
                quantity = existing.quantity + quantity
            )
        } else {
            _cartItems.add(
                CartItem(
                    product = product,
                    quantity = quantity,
                    selectedSize = size
                )
            )
        }
        
        emitEffect(ShopEffect.HapticFeedback(HapticType.Success))
        emitEffect(ShopEffect.ShowToast("به سبد خرید اضافه شد"))
    }
    
    private fun updateCartQuantity(productId: Int, quantity: Int) {
        // A zero or negative quantity removes the product. This matches by id only, so every size
        // of that product is dropped.
        if (quantity <= 0) {
            _cartItems.removeAll { it.product.id == productId }
        } else {
            // This also matches by id only, so every size line of the product is set to the same
            // quantity. The list is replaced, not edited in place.
            _cartItems = _cartItems.map { item ->
                if (item.product.id == productId) {
                    item.copy(quantity = quantity)
                } else {
                    item
                }
            }.toMutableList()
        }
    }
    
    private fun removeFromCart(productId: Int) {
        _cartItems.removeAll { it.product.id == productId }
    }
    
    private fun updateCartState() {
        // The subtotal is the sum of each line's totalPrice. An empty cart gives 0, which still
        // pays shipping: total 50,000.
        val subtotal = _cartItems.sumOf { it.totalPrice }
        // The threshold is strict. A subtotal of exactly 5,000,000 still pays 50,000 shipping;
        // 5,000,001 ships free. For example, 4,900,000 gives a total of 4,950,000.
        val shipping = if (subtotal > FREE_SHIPPING_THRESHOLD) 0 else SHIPPING_COST
        val total = subtotal + shipping
        
        setState(ShopState.CartLoaded(
            items = _cartItems,
            subtotal = subtotal,
            shipping = shipping,
            total = total
        ))
    }
    
    private fun checkout(addressId: Int) {
        val itemsArray = JSONArray()
        for (item in _cartItems) {
            itemsArray.put(JSONObject().apply {
                put("product", item.product.id)
                put("quantity", item.quantity)
                // The size key is left out of the item entirely when no size was chosen.
                item.selectedSize?.let { put("size", it) }
            })
        }
        
        // The request body has the shape {"items":[{"product":id,"quantity":n,"size":s?}],
        // "address_id":id}.
        val body = JSONObject().apply {
            put("items", itemsArray)
            put("address_id", addressId)
        }
        
        viewModelScope.launch {
            repository.api.createStoreOrder(body, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    val orderId = result.optInt("id")
                    val authority = result.optString("authority", "")
                    
                    // A non-empty authority means the order still needs gateway payment, so the
                    // flow goes to the checkout screen. Without one, it goes straight to the order
                    // detail.
                    if (authority.isNotEmpty()) {
                        setState(ShopState.CheckoutSuccess(orderId, authority))
                        emitEffect(ShopEffect.NavigateToCheckout(orderId, authority))
                    } else {
                        setState(ShopState.CheckoutSuccess(orderId, ""))
                        emitEffect(ShopEffect.NavigateToOrderDetail(orderId))
                    }
                    
                    // The cart is emptied only after the order is created. On error the items
                    // stay, so checkout can be retried. The cart state is not re-published here.
                    _cartItems.clear()
                    emitEffect(ShopEffect.HapticFeedback(HapticType.Success))
                }
                
                override fun onError(error: String) {
                    setState(ShopState.CheckoutError(error))
                    emitEffect(ShopEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }
    
    /**
     * A wallet payment has no gateway step, so success goes directly to the order detail.
     */
    private fun payWithWallet(orderId: Int) {
        viewModelScope.launch {
            repository.api.payStoreOrderWithWallet(orderId, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    setState(ShopState.CheckoutSuccess(orderId, ""))
                    emitEffect(ShopEffect.NavigateToOrderDetail(orderId))
                    emitEffect(ShopEffect.HapticFeedback(HapticType.Success))
                }
                
                override fun onError(error: String) {
                    setState(ShopState.CheckoutError(error))
                    emitEffect(ShopEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }
    
    private fun payWithGateway(orderId: Int, mobile: Boolean) {
        viewModelScope.launch {
            repository.api.payStoreOrderWithGateway(orderId, mobile, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    // Without a fallback, a missing authority becomes an empty string, and
                    // navigation still proceeds with it.
                    val authority = result.optString("authority")
                    setState(ShopState.CheckoutSuccess(orderId, authority))
                    emitEffect(ShopEffect.NavigateToCheckout(orderId, authority))
                    emitEffect(ShopEffect.HapticFeedback(HapticType.Light))
                }
                
                override fun onError(error: String) {
                    setState(ShopState.CheckoutError(error))
                    emitEffect(ShopEffect.HapticFeedback(HapticType.Error))
                }
            })
        }
    }
    
    private fun loadStoreOrders() {
        viewModelScope.launch {
            repository.api.getStoreOrders(object : CalteroApiClient.Callback<JSONArray> {
                override fun onSuccess(result: JSONArray) {
                    val orders = mutableListOf<StoreOrder>()
                    for (i in 0 until result.length()) {
                        val obj = result.optJSONObject(i) ?: continue
                        // Both totalAmount and amount are filled from total_amount.
                        orders.add(
                            StoreOrder(
                                id = obj.optInt("id"),
                                code = obj.optString("code", ""),
                                status = obj.optString("status", ""),
                                statusDisplay = obj.optString("status_display", ""),
                                totalAmount = obj.optInt("total_amount", 0),
                                amount = obj.optInt("total_amount", 0),
                                isPaid = obj.optBoolean("is_paid", false),
                                trackingCode = obj.optString("tracking_code", ""),
                                createdAt = obj.optString("created_at", "")
                            )
                        )
                    }
                    setState(ShopState.OrdersLoaded(orders))
                }
                
                override fun onError(error: String) {
                    // Silently fail
                }
            })
        }
    }
    
    private fun loadOrderDetail(orderId: Int) {
        viewModelScope.launch {
            repository.api.getStoreOrderDetail(orderId, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    val order = StoreOrder(
                        id = result.optInt("id"),
                        code = result.optString("code", ""),
                        status = result.optString("status", ""),
                        statusDisplay = result.optString("status_display", ""),
                        totalAmount = result.optInt("total_amount", 0),
                        amount = result.optInt("total_amount", 0),
                        isPaid = result.optBoolean("is_paid", false),
                        trackingCode = result.optString("tracking_code", ""),
                        createdAt = result.optString("created_at", "")
                    )
                    setState(ShopState.OrderDetailLoaded(order))
                }
                
                override fun onError(error: String) {
                    // Silently fail
                }
            })
        }
    }
}
