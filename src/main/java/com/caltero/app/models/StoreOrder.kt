package com.caltero.app.models

data class StoreOrder(
    val id: Int,
    val code: String,
    val customerUsername: String = "",
    val customerFullName: String = "",
    val customerAvatar: String = "",
    val customerPhone: String = "",
    val total: Int = 0,
    val totalAmount: Int = total,
    val shippingCost: Int = 0,
    val status: String = "",
    val statusDisplay: String = "",
    val isPaid: Boolean = false,
    val trackingCode: String = "",
    val addressText: String = "",
    val addressCity: String = "",
    val postalCode: String = "",
    val recipientName: String = "",
    val recipientPhone: String = "",
    val refId: String = "",
    val sellerUsername: String = "",
    val sellerFullName: String = "",
    val items: List<StoreOrderItem> = emptyList(),
    val createdAt: String = "",
    val updatedAt: String = ""
) {
    /** اگر total مثبت نباشد، totalAmount برگردانده می‌شود */
    val effectiveTotal: Int get() = if (total > 0) total else totalAmount
}
