package com.caltero.app.repository

import com.caltero.app.data.local.entities.TailoringOrderEntity
import org.json.JSONObject

/**
 * Writes a newly created custom order locally from the server reply plus the values the caller
 * sent.
 */
internal suspend fun saveCustomOrder(
    repository: CalteroRepository,
    orderId: Int,
    orderCode: String,
    result: JSONObject,
    tailorId: Int?,
    title: String,
    dokhtType: String,
    notes: String,
    mJson: JSONObject,
    fabric: String,
    suggestedPrice: Int,
    suggestedDays: Int
) {
    val dao = repository.db.tailoringOrderDao()
    // A missing customer object gives id 0; a missing tailor leaves tailorName null.
    val customerId = result.optJSONObject("customer")?.optInt("id") ?: 0
    // Falls back to the current user's name when the reply has no customer.
    val customerName = result.optJSONObject("customer")?.optString("username") ?: repository.api.currentUsername
    val tailorName = result.optJSONObject("tailor")?.optString("username")
    dao.insertOrder(
        TailoringOrderEntity(
            id = orderId,
            orderCode = orderCode,
            customerId = customerId,
            customerName = customerName,
            customerPhone = null,
            tailorId = tailorId,
            tailorName = tailorName,
            tailorPhone = null,
            title = title,
            dokhtType = dokhtType,
            qad = notes,
            mezreb = mJson.toString(),
            chaakeSinne = null,
            fabricType = fabric,
            description = notes,
            status = "چابهار",
            finalPrice = null,
            creationSource = "tailor",
            suggestedPrice = suggestedPrice,
            suggestedDays = suggestedDays,
            offeredPrice = null,
            offeredDays = null,
            customPriceTman = suggestedPrice,
            deliveryDays = suggestedDays,
            customOrderStatus = "pending",
            lastActionLabel = "در انتظار بررسی خیاط",
            lastActorRole = "request",
            lastActionNote = "ثبت درخواست",
            fittingCompleted = false,
            progressPercent = 0,
            paymentMethod = null,
            remainingDays = suggestedDays.toFloat(),
            overdue = false,
            chakanPhotoUrl = null,
            orderDate = "هم‌اکنون",
            qadCheckedAt = "هم‌اکنون"
        )
    )
}
