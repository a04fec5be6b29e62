package com.caltero.app.repository

import android.content.Context
import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.entities.MessageEntity
import com.caltero.app.data.local.entities.ProductEntity
import com.caltero.app.models.CartItem
import com.caltero.app.models.ChatMessage
import com.caltero.app.models.Product
import com.caltero.app.sync.CalteroSyncManager
import com.caltero.app.ui.common.UserNamingUtils
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class CalteroRepository(
    private val context: Context, 
    val api: CalteroApiClient, 
    val sync: CalteroSyncManager,
    private val ioScope: CoroutineScope
) {
    // Cart – in-memory only
    companion object {
        /**
         * Held in the companion, so every repository instance shares one cart and it survives for
         * the process lifetime only; all access must lock on this list.
         */
        private val inMemoryCart = mutableListOf<CartItem>()
    }

    fun getCartItems(): List<CartItem> = synchronized(inMemoryCart) {
        // Items are copied under the lock so callers can read or change them without racing the
        // mutators below or editing the shared cart.
        inMemoryCart.map { it.copy() }
    }

    fun addToCart(product: Product, quantity: Int = 1) {
        synchronized(inMemoryCart) {
            val existing = inMemoryCart.find { it.product.id == product.id }
            // Adding a product already in the cart merges into its line by id instead of creating
            // a duplicate; quantities are summed, so adding 2 then 3 gives 5.
            if (existing != null) { existing.quantity += quantity }
            else { inMemoryCart.add(CartItem(product, quantity)) }
        }
    }

    fun updateCartQuantity(productId: Int, quantity: Int) {
        synchronized(inMemoryCart) {
            // Zero or negative quantity removes the line; a positive quantity for an id not in the
            // cart is ignored rather than added.
            if (quantity <= 0) inMemoryCart.removeAll { it.product.id == productId }
            else inMemoryCart.find { it.product.id == productId }?.quantity = quantity
        }
    }

    fun removeFromCart(productId: Int) {
        synchronized(inMemoryCart) {
            inMemoryCart.removeAll { it.product.id == productId }
        }
    }

    fun clearCart() = synchronized(inMemoryCart) { inMemoryCart.clear() }

    // Store/Products
    fun fetchProducts(category: String? = null, callback: (List<Product>, String?) -> Unit) {
        api.getProducts(object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val products = mutableListOf<Product>()
                val entities = mutableListOf<ProductEntity>()
                
                for (i in 0 until result.length()) {
                    // Non-object entries are skipped, so the result may be shorter than the array.
                    val obj = result.optJSONObject(i) ?: continue
                    // A missing id becomes 0, and such items are still kept and cached.
                    val id = obj.optInt("id")
                    val title = obj.optCleanString("title", "محصول دست‌دوز")
                    val desc = obj.optCleanString("description", "")
                    val price = obj.optInt("price", 0)
                    val cat = obj.optCleanString("category", "clothing")
                    val img = obj.optCleanUrl("image_url", "image", "imageUrl")
                    val stock = obj.optInt("stock", 1)
                    
                    // Seller data may arrive nested under "seller" or "user", or flattened as
                    // seller_username and a numeric "seller" field.
                    val sellerObj = obj.optJSONObject("seller") ?: obj.optJSONObject("user")
                    val sellerUser = sellerObj?.optCleanString("username", "") ?: obj.optCleanString("seller_username", "")
                    // When "seller" is a plain number rather than an object, it is read as the
                    // seller id.
                    val sellerId = if (sellerObj != null) sellerObj.optInt("id", 0) else obj.optInt("seller", 0)
                    val sellerName = UserNamingUtils.getDisplayName(
                        sellerObj?.optCleanString("business_name"), 
                        sellerUser
                    )
                    val sellerAvatar = sellerObj?.optCleanUrl("avatar_url", "avatar") ?: ""
                    // Business phone wins, then phone_number, then empty; the fallback is
                    // evaluated eagerly even when business_phone is present.
                    val sellerPhone = sellerObj?.optCleanString("business_phone", sellerObj.optCleanString("phone_number", "")) ?: ""
                    // An absent seller object or flag counts as verified.
                    val sellerVerified = sellerObj?.optBoolean("is_verified", true) ?: true
                    
                    products.add(Product(
                        id = id,
                        title = title,
                        description = desc,
                        price = price,
                        category = cat,
                        imageUrl = img,
                        stock = stock,
                        sellerName = sellerName,
                        sellerAvatarUrl = sellerAvatar,
                        sellerUsername = sellerUser,
                        sellerPhone = sellerPhone,
                        sellerIsVerified = sellerVerified,
                        isActive = obj.optBoolean("is_active", true),
                        createdAt = obj.optCleanString("created_at", ""),
                    ))
                    
                    // The cached copy keeps the seller id and raw business name so the cache
                    // fallback can rebuild a display name; blank names and empty image urls are
                    // stored as null.
                    entities.add(ProductEntity(
                        id = id,
                        sellerId = sellerId,
                        sellerUsername = sellerUser,
                        sellerBusinessName = sellerObj?.optCleanString("business_name")?.takeIf { it.isNotBlank() },
                        title = title,
                        description = desc,
                        price = price,
                        category = cat,
                        imageUrl = img.takeIf { it.isNotEmpty() },
                        stock = stock,
                        isActive = true,
                        createdAt = obj.optString("created_at", "")
                    ))
                }
                
                // Caching runs in the background and is not awaited, so the callback may fire
                // before the cache is written.
                ioScope.launch { sync.saveProductEntities(entities) }
                callback(products, null)
            }
            override fun onError(error: String) {
                // Fallback to cache
                ioScope.launch {
                    val cachedList = sync.productDao.getAllProducts().map { entity ->
                        Product(
                            id = entity.id,
                            title = entity.title,
                            description = entity.description,
                            price = entity.price,
                            category = entity.category,
                            imageUrl = entity.imageUrl,
                            stock = entity.stock,
                            sellerName = entity.sellerBusinessName ?: entity.sellerUsername ?: "فروشگاه نظهوا",
                            sellerUsername = entity.sellerUsername,
                            isActive = entity.isActive,
                            createdAt = entity.createdAt
                        )
                    }
                    // The error is passed through only when the cache is empty too; with cached
                    // items the failure is hidden and stale data is shown as a success.
                    callback(cachedList, if (cachedList.isEmpty()) error else null)
                }
            }
        })
    }

    /**
     * Each pair is productId to quantity; the cart is cleared only after the server accepts the
     * order.
     */
    fun checkoutStoreOrder(items: List<Pair<Int, Int>>, address: String, phone: String, callback: (Boolean, String?) -> Unit) {
        val body = JSONObject()
        val itemsArray = JSONArray()
        items.forEach { (productId, qty) ->
            itemsArray.put(JSONObject().apply {
                put("product", productId)
                put("quantity", qty)
            })
        }
        body.put("items", itemsArray)
        body.put("shipping_address", address)
        body.put("phone", phone)
        api.checkoutStoreCart(body, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { clearCart(); callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    fun checkoutStoreOrderFull(
        items: List<Pair<Int, Int>>,
        addressId: Int? = null,
        recipientName: String = "",
        phone: String = "",
        city: String = "",
        postalCode: String = "",
        addressText: String = "",
        payMethod: String = "wallet",
        callback: (orderId: Int?, isPaid: Boolean, error: String?) -> Unit
    ) {
        val body = JSONObject()
        val itemsArray = JSONArray()
        items.forEach { (productId, qty) ->
            itemsArray.put(JSONObject().apply {
                put("product", productId)
                put("quantity", qty)
            })
        }
        body.put("items", itemsArray)
        // Zero or negative ids are treated as no saved address, and the inline fields below are
        // sent instead.
        if (addressId != null && addressId > 0) {
            body.put("address_id", addressId)
        }
        body.put("recipient_name", recipientName)
        body.put("phone", phone)
        body.put("city", city)
        body.put("postal_code", postalCode)
        body.put("shipping_address", addressText)
        // The same text goes under both keys, so either field name the server expects is filled.
        body.put("address", addressText)
        body.put("pay_method", payMethod)

        api.checkoutStoreCart(body, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The local cart is emptied on any success, even when the reply carries no order
                // id.
                clearCart()
                // "id" is preferred, then "order_id"; a value of 0 or below yields null, e.g.
                // {"order_id": 12} gives 12 and {} gives null.
                val oid = result.optInt("id", result.optInt("order_id", 0)).takeIf { it > 0 }
                // Either an explicit is_paid flag or a status of "paid" marks the order paid.
                val paid = result.optBoolean("is_paid", false) || result.optString("status") == "paid"
                callback(oid, paid, null)
            }
            override fun onError(error: String) { callback(null, false, error) }
        })
    }

    // Address Book
    fun getUserAddresses(callback: (JSONArray?, String?) -> Unit) {
        api.getUserAddresses(object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) { callback(result, null) }
            override fun onError(error: String) { callback(null, error) }
        })
    }

    fun addUserAddress(body: JSONObject, callback: (JSONObject?, String?) -> Unit) {
        api.addUserAddress(body, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(result, null) }
            override fun onError(error: String) { callback(null, error) }
        })
    }

    fun deleteUserAddress(addressId: Int, callback: (Boolean, String?) -> Unit) {
        api.deleteUserAddress(addressId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    // Avatar
    fun uploadAvatar(imageFile: File, callback: (JSONObject?, String?) -> Unit) {
        api.uploadAvatar(imageFile, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(result, null) }
            override fun onError(error: String) { callback(null, error) }
        })
    }

    // Security
    fun changePassword(oldPass: String, newPass: String, callback: (Boolean, String?) -> Unit) {
        api.changePassword(oldPass, newPass, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    fun logoutAllDevices(callback: (Boolean, String?) -> Unit) {
        api.logoutAllDevices(object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    fun deletePost(postId: Int, callback: (Boolean, String?) -> Unit) {
        api.deletePost(postId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    // KYC & Verification
    fun submitKycVerification(nationalCode: String, nationalAddress: String, cardImage: File?, callback: (Boolean, String?) -> Unit) {
        api.submitKycVerification(nationalCode, nationalAddress, cardImage, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    // Fraud Reports
    fun submitFraudReport(suspectId: Int, orderId: Int?, title: String, description: String, attachments: List<String>, callback: (Boolean, String?) -> Unit) {
        api.submitFraudReport(suspectId, orderId, title, description, attachments, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    // Global Search
    fun globalSearch(query: String, callback: (JSONObject?, String?) -> Unit) {
        api.globalSearch(query, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(result, null) }
            override fun onError(error: String) { callback(null, error) }
        })
    }

    // Production Integration (Seller / Packer Workflows)
    fun getOrdersFiltered(role: String? = null, status: String? = null, callback: (List<JSONObject>, String?) -> Unit) {
        api.getOrdersFiltered(role, status, object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                // Non-object entries are dropped; on error an empty list comes with the message,
                // so callers must check the error to tell failure from no orders.
                callback((0 until result.length()).mapNotNull { result.optJSONObject(it) }, null)
            }
            override fun onError(error: String) { callback(emptyList(), error) }
        })
    }

    fun requestOrderInfo(orderId: Int, note: String, callback: (Boolean, String?) -> Unit) {
        api.requestOrderInfo(orderId, note, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    fun submitOrderProgress(orderId: Int, stage: String, percent: Int, text: String, callback: (Boolean, String?) -> Unit) {
        // No attachment is sent with progress updates.
        api.submitOrderProgress(orderId, stage, percent, text, null, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    fun markOrderReadyForShipping(orderId: Int, callback: (Boolean, String?) -> Unit) {
        api.markReadyForShipping(orderId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    fun shipOrder(orderId: Int, method: String, carrier: String, trackingCode: String, callback: (Boolean, String?) -> Unit) {
        api.shipOrder(orderId, method, carrier, trackingCode, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) { callback(true, null) }
            override fun onError(error: String) { callback(false, error) }
        })
    }

    /**
     * Pairs a queued message with its optional completion callback.
     */
    private data class QueuedChatSend(
        val entity: MessageEntity,
        val callback: ((ChatMessage, String?) -> Unit)?
    )
}
