package com.caltero.app.repository

import android.content.Context
import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.entities.WalletTransactionEntity
import com.caltero.app.models.NotificationItem
import com.caltero.app.models.OrderMessageItem
import com.caltero.app.models.Product
import com.caltero.app.models.StoreOrder
import com.caltero.app.models.StoreOrderItem
import com.caltero.app.models.WalletTransaction
import com.caltero.app.ui.common.UserNamingUtils
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class CalteroRepository(private val context: Context) {
    private val api = CalteroApiClient(context)
    /**
     * This scope is never cancelled in this class, so launched cache work outlives any screen that
     * called in.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    fun cancelStoreOrder(orderId: Int, callback: (Boolean, String?) -> Unit) {
        api.cancelStoreOrder(orderId, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun payStoreOrderWithWallet(orderId: Int, callback: (Boolean, String?) -> Unit) {
        api.payStoreOrderWithWallet(orderId, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun deleteProduct(productId: Int, callback: (Boolean, String?) -> Unit) {
        api.deleteProduct(productId, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    private fun parseStoreOrderJson(obj: JSONObject): StoreOrder {
        val customer = obj.optJSONObject("customer")
        val detail = obj.optJSONObject("address_detail")
        val itemsArray = obj.optJSONArray("items")
        val items = mutableListOf<StoreOrderItem>()

        if (itemsArray != null) {
            for (i in 0 until itemsArray.length()) {
                // Array entries that are not objects are skipped rather than failing the whole
                // order.
                val item = itemsArray.optJSONObject(i) ?: continue
                items.add(
                    StoreOrderItem(
                        id = item.optInt("id"),
                        productId = item.optInt("product").takeIf { it > 0 },
                        productTitle = item.optString("product_title", "محصول فروشگاه"),
                        productImage = item.optString("product_image", ""),
                        quantity = item.optInt("quantity", 1),
                        price = item.optInt("price", 0)
                    )
                )
            }
        }

        return StoreOrder(
            id = obj.optInt("id"),
            code = obj.optString("code", "SP-${obj.optInt("id")}"),
            customerUsername = customer?.optCleanString("username", "") ?: "",
            customerDisplayName = com.caltero.app.ui.common.UserNamingUtils.getDisplayName(customer?.optCleanString("business_name"), customer?.optCleanString("username")),
            customerAvatar = customer?.optCleanUrl("avatar_url", "avatar") ?: "",
            customerPhone = customer?.optCleanString("phone_number", customer.optCleanString("phone", "")) ?: "",
            totalPrice = obj.optInt("total", 0),
            finalPrice = obj.optInt("total", 0),
            shippingPrice = obj.optInt("shipping_cost", 0),
            status = obj.optString("status", "registered"),
            statusDisplay = obj.optString("status_display", "ثبت سفارش"),
            isPaid = obj.optBoolean("is_paid", false),
            trackingCode = obj.optString("tracking_code", ""),
            address = obj.optString("address_snapshot", detail?.optString("address", "") ?: ""),
            city = detail?.optString("city", "") ?: "",
            postalCode = detail?.optString("postal_code", "") ?: "",
            addressTitle = detail?.optString("title", "") ?: "",
            phone = detail?.optString("landline", "") ?: "",
            refId = obj.optString("ref_id", ""),
            summaryText = "",
            judgeModulesText = "",
            items = items,
            createdAt = obj.optString("created_at", ""),
            updatedAt = obj.optString("updated_at", "")
        )
    }



    fun fetchMyProducts(callback: (List<Product>, String?) -> Unit) {
        api.getMyProducts(object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val products = mutableListOf<Product>()
                for (i in 0 until result.length()) {
                    val obj = result.optJSONObject(i) ?: continue
                    products.add(
                        Product(
                            id = obj.optInt("id"),
                            title = obj.optString("title", ""),
                            description = obj.optString("description", ""),
                            price = obj.optInt("price", 0),
                            imageUrl = obj.optCleanUrl("image", "image_url") ?: obj.optCleanUrl("featured_review_image"),
                            category = obj.optString("category", "store"),
                            stock = obj.optInt("stock", 0),
                            isFeatured = obj.optBoolean("is_featured", false),
                            featuredCaption = obj.optString("featured_caption", ""),
                            sellerUsername = obj.optString("seller_username", ""),
                            sellerAvatar = obj.optCleanUrl("seller_avatar"),
                            sellerPhone = obj.optString("contact_phone", obj.optString("contact_whatsapp", "")),
                            ratingCount = obj.optInt("rating_count", 0),
                            ratingAvgDisplay = obj.optString("rating_avg_display", "0.0")
                        )
                    )
                }
                callback(products, null)
            }
            // On failure the list is always empty and never null, so callers can render it without
            // a null check.
            override fun onError(error: String) = callback(emptyList(), error)
        })
    }

    fun fetchNotificationsFull(kind: String = "all", callback: (List<NotificationItem>, String?) -> Unit) {
        api.getNotificationsFull(kind, object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val items = mutableListOf<NotificationItem>()
                for (i in 0 until result.length()) {
                    val obj = result.optJSONObject(i) ?: continue
                    items.add(
                        NotificationItem(
                            id = obj.optInt("id"),
                            title = obj.optString("title", ""),
                            message = obj.optString("message", ""),
                            kind = obj.optString("kind", "general"),
                            isRead = obj.optBoolean("is_read", false),
                            createdAt = obj.optString("created_at", "")
                        )
                    )
                }
                callback(items, null)
            }
            override fun onError(error: String) = callback(emptyList(), error)
        })
    }

    fun markAllNotificationsRead(callback: (Boolean) -> Unit) {
        api.markAllNotificationsRead(object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) = callback(true)
            // The error text is dropped. Callers learn only that the request failed.
            override fun onError(error: String) = callback(false)
        })
    }

    // ── Tailor Dashboard & Judgement ──────────────────────────────
    fun fetchTailorDashboard(callback: (JSONObject?, String?) -> Unit) {
        api.getTailorDashboard(object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(result, null)
            override fun onError(error: String) = callback(null, error)
        })
    }

    fun acceptTailorOrder(orderId: Int, finalPrice: Int, finalDays: Int, address: String, postalCode: String, contact: String, terms: String? = null, callback: (Boolean, String?) -> Unit) {
        api.acceptOrder(orderId, finalPrice, finalDays, address, postalCode, contact, terms, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun submitOrderProgress(orderId: Int, stage: String, percent: Int, text: String, currentStage: String? = null, callback: (Boolean, String?) -> Unit) {
        api.submitOrderProgress(orderId, stage, percent, text, currentStage, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun counterOfferOrder(orderId: Int, price: Int, days: Int, callback: (Boolean, String?) -> Unit) {
        api.counterOfferOrder(orderId, price, days, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun declineTailorOrder(orderId: Int, callback: (Boolean, String?) -> Unit) {
        api.declineOrder(orderId, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun confirmFabricReceived(orderId: Int, callback: (Boolean, String?) -> Unit) {
        api.confirmFabricReceived(orderId, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    fun fetchOrderMessages(orderId: Int, callback: (List<OrderMessageItem>, String?) -> Unit) {
        api.getOrderMessages(orderId, object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val list = mutableListOf<OrderMessageItem>()
                val myUsername = api.getCurrentUsername()
                for (i in 0 until result.length()) {
                    val obj = result.optJSONObject(i) ?: continue
                    val sender = obj.optJSONObject("sender")
                    // If the sender object exists but has no username, the result is "" and the
                    // flat sender_username field is not consulted. That fallback is used only when
                    // the sender object is absent.
                    val senderUsername = sender?.optCleanString("username", "") ?: obj.optCleanString("sender_username", "")
                    list.add(
                        OrderMessageItem(
                            id = obj.optInt("id"),
                            orderId = orderId,
                            senderUsername = senderUsername,
                            senderDisplayName = com.caltero.app.ui.common.UserNamingUtils.getDisplayName(sender?.optCleanString("business_name"), senderUsername),
                            senderAvatar = sender?.optCleanUrl("avatar_url", "avatar") ?: "",
                            text = obj.optCleanString("text", ""),
                            isMine = senderUsername.isNotBlank() && senderUsername == myUsername,
                            isRead = obj.optBoolean("is_read", false),
                            createdAt = obj.optCleanString("created_at", "")
                        )
                    )
                }
                callback(list, null)
            }

            override fun onError(error: String) = callback(emptyList(), error)
        })
    }

    fun sendOrderMessage(orderId: Int, text: String, callback: (OrderMessageItem?, String?) -> Unit) {
        api.sendOrderMessage(orderId, text, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val sender = result.optJSONObject("sender")
                // When the server omits the sender object, the message is credited to the current
                // user, which matches isMine = true below.
                val senderUsername = sender?.optCleanString("username", "") ?: api.getCurrentUsername()
                callback(
                    OrderMessageItem(
                        id = result.optInt("id"),
                        orderId = orderId,
                        senderUsername = senderUsername,
                        senderDisplayName = com.caltero.app.ui.common.UserNamingUtils.getDisplayName(sender?.optCleanString("business_name"), senderUsername),
                        senderAvatar = sender?.optString("avatar", "") ?: "",
                        text = result.optString("text", text),
                        isMine = true,
                        isRead = false,
                        createdAt = result.optString("created_at", "")
                    ),
                    null
                )
            }

            override fun onError(error: String) = callback(null, error)
        })
    }

    // ── Wallet ────────────────────────────────────────────────────
    fun fetchWalletSummary(callback: (JSONObject?, String?) -> Unit) {
        api.getWalletSummary(object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(result, null)
            override fun onError(error: String) = callback(null, error)
        })
    }

    fun fetchWalletTransactions(callback: (List<WalletTransaction>, String?) -> Unit) {
        api.getWalletTransactions(object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val list = mutableListOf<WalletTransaction>()
                // Entities are collected in the same loop as the models so that one pass over the
                // response both feeds the UI and fills the cache.
                val entities = mutableListOf<com.caltero.app.data.local.entities.WalletTransactionEntity>()
                for (i in 0 until result.length()) {
                    val obj = result.optJSONObject(i) ?: continue
                    val t = WalletTransaction(
                        id = obj.optInt("id"),
                        amount = obj.optInt("amount", 0),
                        type = obj.optString("transaction_type", obj.optString("type", "deposit")),
                        description = obj.optString("description", "تراکنش مالی"),
                        createdAt = obj.optString("created_at", "")
                    )
                    list.add(t)
                    
                    entities.add(com.caltero.app.data.local.entities.WalletTransactionEntity(
                        id = t.id,
                        amount = t.amount,
                        type = t.type,
                        description = t.description,
                        order = obj.optInt("order", 0).takeIf { it > 0 },
                        createdAt = t.createdAt
                    ))
                }
                
                // Save to Room in background
                ioScope.launch {
                    // Runs on the IO scope after the callback below may already have fired, so
                    // callers see the network list before the cache is written. A failed insert is
                    // not reported to the callback.
                    com.caltero.app.data.local.AppDatabase.getDatabase(context).walletTransactionDao().insertAll(entities)
                }
                
                callback(list, null)
            }
            override fun onError(error: String) {
                // Fallback to Room if network fails
                ioScope.launch {
                    // Rebuilds models from cached rows, including the linked order id, which the
                    // network path never sets on WalletTransaction. Only the entity gets it, so an
                    // offline list can carry more detail than an online one.
                    val localTxs = com.caltero.app.data.local.AppDatabase.getDatabase(context).walletTransactionDao().getAll().map {
                        WalletTransaction(it.id, it.amount, it.type, it.description, it.order, it.createdAt)
                    }
                    // The network error path may run off the main thread, and Room reads run on
                    // IO. Switching to Main keeps this callback on the same thread callers expect
                    // from the other callbacks.
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                        // A cache hit hides the network error, so callers cannot tell stale data
                        // from fresh. The error is passed on only when nothing was cached, for
                        // example a first launch with no connection.
                        callback(localTxs, if (localTxs.isNotEmpty()) null else error)
                    }
                }
            }
        })
    }

    fun chargeWallet(amountRial: Int, callback: (JSONObject?, String?) -> Unit) {
        api.chargeWallet(amountRial, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(result, null)
            override fun onError(error: String) = callback(null, error)
        })
    }

    fun requestWithdraw(
        amountRial: Long,
        holderName: String,
        cardNumber: String,
        sheba: String,
        callback: (Boolean, String?) -> Unit
    ) {
        api.withdrawWallet(amountRial, holderName, cardNumber, sheba, object : CalteroApiClient.Callback<Boolean> {
            override fun onSuccess(result: Boolean) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

    /**
     * Card holder and card number default to empty strings, so a sheba-only withdrawal can be sent
     * through the same request.
     */
    fun withdrawWallet(
        amountRial: Long,
        holderName: String = "",
        cardNumber: String = "",
        sheba: String,
        callback: (Boolean, String?) -> Unit
    ) {
        requestWithdraw(amountRial, holderName, cardNumber, sheba, callback)
    }

    /**
     * A shorthand for a sheba-only withdrawal. It sends empty holder and card fields.
     */
    fun withdrawWallet(amountRial: Long, sheba: String, callback: (Boolean, String?) -> Unit) {
        requestWithdraw(amountRial, "", "", sheba, callback)
    }

}
