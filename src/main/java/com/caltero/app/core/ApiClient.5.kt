package com.caltero.app.core

import org.json.JSONArray
import org.json.JSONObject

object ApiClient {

    private fun saveProductMultipartCallback(onDone: (Result<ProductDto>) -> Unit): (Result<JSONObject>) -> Unit = { result ->
        onDone(result.mapCatching { json ->
            val p = json.optJSONObject("product") ?: json
            ProductDto(
                p.optInt("id"), p.optString("title"), p.optString("description"),
                p.optString("category"), p.optLong("price"), p.optInt("stock"),
                p.optString("seller"), p.optString("image_url"),
                p.optBoolean("is_active", true)
            )
        })
    }

    fun acceptOrder(
        orderId: Int,
        finalPriceRial: Long = 0L,
        finalDays: Int = 0,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val body = JSONObject()
        // Zero or negative values are left out of the body instead of being sent, so the defaults
        // mean "keep the price and days as they are".
        if (finalPriceRial > 0) body.put("final_price", finalPriceRial)
        if (finalDays > 0) body.put("final_days", finalDays)
        postJson("orders/$orderId/accept/", body = body, onDone = onDone)
    }

    fun confirmAgreementOrder(orderId: Int, onDone: (Result<JSONObject>) -> Unit) =
        postJson("orders/$orderId/confirm_agreement/", JSONObject(), onDone = onDone)

    fun addOrderProgress(
        orderId: Int,
        stage: String,
        percent: Int,
        text: String,
        media: List<AndroidUtilities.PickedFileData> = emptyList(),
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val fields = mapOf(
            "stage" to stage,
            "percent" to percent.coerceIn(0, 100).toString(),
            "text" to text.trim()
        )
        // Every picked file goes under the same "media" part name; an empty list sends only the
        // text fields.
        val files = media.map { picked ->
            MultipartFilePart(
                name = "media",
                fileName = picked.fileName,
                mimeType = picked.mimeType,
                bytes = picked.bytes
            )
        }
        postMultipart("orders/$orderId/progress/", fields, files, onDone = onDone)
    }

    fun markOrderReadyForShipping(orderId: Int, onDone: (Result<JSONObject>) -> Unit) =
        postJson("orders/$orderId/mark_ready_for_shipping/", JSONObject(), onDone = onDone)

    fun createOrderShipment(
        orderId: Int,
        method: String,
        carrier: String,
        trackingCode: String,
        direction: String = "to_customer",
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val body = JSONObject()
            .put("method", method)
            .put("carrier", carrier)
            .put("tracking_code", trackingCode)
            .put("direction", direction)
        postJson("orders/$orderId/create_shipment/", body, onDone = onDone)
    }

    fun confirmOrderDelivery(
        orderId: Int,
        approved: Boolean = true,
        note: String = "",
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val body = JSONObject()
            .put("choice", if (approved) "approved" else "problem")
            .put("note", note.trim())
        postJson("orders/$orderId/confirm_delivery/", body, onDone = onDone)
    }

    fun requestOrderRevision(
        orderId: Int,
        reason: String,
        description: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val body = JSONObject()
            .put("reason", reason.trim())
            .put("description", description.trim())
        postJson("orders/$orderId/request_revision/", body, onDone = onDone)
    }

    fun payOrderWallet(orderId: Int, kind: String = "full", onDone: (Result<JSONObject>) -> Unit) {
        postJson("orders/$orderId/pay-wallet/", JSONObject().put("kind", kind), onDone = onDone)
    }

    fun startOrderGatewayPayment(
        orderId: Int,
        kind: String = "full",
        onDone: (Result<JSONObject>) -> Unit
    ) {
        postJson(
            "orders/$orderId/start_payment/",
            JSONObject().put("kind", kind).put("mobile", true),
            onDone = onDone
        )
    }

    fun submitDispute(
        orderId: Int,
        reason: String,
        description: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val body = JSONObject()
            .put("reason", reason.trim())
            .put("description", description.trim())
        postJson("orders/$orderId/open_dispute/", body, onDone = onDone)
    }

    fun submitOrderRating(
        orderId: Int,
        score: Int,
        comment: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val body = JSONObject()
            .put("order", orderId)
            .put("score", score.coerceIn(1, 5))
            .put("comment", comment.trim())
        postJson("order-ratings/", body, onDone = onDone)
    }

    fun submitTailorRating(
        tailorId: Int,
        score: Int,
        comment: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        // This body keys the target as "tailor_id", while order ratings use "order".
        val body = JSONObject()
            .put("tailor_id", tailorId)
            .put("score", score.coerceIn(1, 5))
            .put("comment", comment.trim())
        postJson("tailor-ratings/", body, onDone = onDone)
    }

    fun fetchStoreProducts(
        mine: Boolean = false,
        seller: String = "",
        query: String = "",
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val path =
            buildString {
                append("products/?")
                // Each parameter ends with "&", and the trailing "&" or a lone "?" is trimmed
                // afterwards; with no filters the path is just "products/".
                if (mine) append("mine=1&")
                if (seller.isNotBlank()) append("seller=${encodeUrlParam(seller)}&")
                if (query.isNotBlank()) append("search=${encodeUrlParam(query)}&")
            }.trimEnd('?', '&')
        // Only the caller's own listing is sent with authentication; the seller and search
        // listings are fetched without it.
        getJson(path, auth = mine, onDone = onDone)
    }

    fun saveProductMultipart(
        productId: Int = 0,
        title: String,
        description: String,
        priceRial: Long,
        stock: Int,
        category: String,
        isActive: Boolean = true,
        imageFile: AndroidUtilities.PickedFileData? = null,
        onDone: (Result<ProductDto>) -> Unit
    ) {
        val fields = mapOf(
            "title" to title.trim(),
            "description" to description.trim(),
            "price" to priceRial.toString(),
            "stock" to stock.toString(),
            "category" to category,
            "is_active" to isActive.toString()
        )
        // With no image the request carries only text fields, so an edit without a new file leaves
        // the image part out.
        val files = imageFile?.let {
            listOf(
                MultipartFilePart(
                    name = "image",
                    fileName = it.fileName,
                    mimeType = it.mimeType,
                    bytes = it.bytes
                )
            )
        } ?: emptyList()
        // A positive id patches that product, and zero or less creates a new one. The path and the
        // method must agree on this, or an edit turns into a create.
        postMultipart(
            path = if (productId > 0) "products/$productId/" else "products/",
            fields = fields,
            files = files,
            method = if (productId > 0) "PATCH" else "POST",
            onDone = saveProductMultipartCallback(onDone)
        )
    }

    fun deleteProduct(productId: Int, onDone: (Result<JSONObject>) -> Unit) =
        deleteJson("products/$productId/", onDone = onDone)

    /**
     * A single-product checkout goes through the list form as one pair, so both share one request
     * body.
     */
    fun storeCheckout(
        productId: Int,
        quantity: Int,
        addressId: Int,
        payMethod: String,
        onDone: (Result<JSONObject>) -> Unit
    ) = storeCheckoutItems(listOf(productId to quantity), addressId, payMethod, onDone)

    fun storeCheckoutItems(
        items: List<Pair<Int, Int>>,
        addressId: Int,
        payMethod: String,
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val itemsArray = JSONArray()
        // Each pair is sent as product id then quantity. The quantity is passed through as given,
        // with no clamping.
        items.forEach { (productId, quantity) ->
            itemsArray.put(JSONObject().put("product_id", productId).put("quantity", quantity))
        }
        postJson(
            "store/checkout/",
            JSONObject()
                .put("items", itemsArray)
                .put("address_id", addressId)
                .put("pay_method", payMethod)
                .put("mobile", true),
            onDone = onDone
        )
    }

    fun payStoreOrder(storeOrderId: Int, onDone: (Result<JSONObject>) -> Unit) {
        postJson("store-orders/$storeOrderId/pay/", JSONObject().put("mobile", true), onDone = onDone)
    }

    fun updateStoreOrderStatus(
        storeOrderId: Int,
        newStatus: String,
        trackingCode: String = "",
        onDone: (Result<JSONObject>) -> Unit
    ) {
        val body = JSONObject().put("status", newStatus)
        // The tracking code is added only when it has visible text, and it is trimmed. A blank
        // code leaves the field out.
        if (trackingCode.isNotBlank()) body.put("tracking_code", trackingCode.trim())
        postJson("store-orders/$storeOrderId/update_status/", body, onDone = onDone)
    }

    fun confirmStoreOrderDelivery(storeOrderId: Int, onDone: (Result<JSONObject>) -> Unit) =
        postJson("store-orders/$storeOrderId/confirm_delivery/", JSONObject(), onDone = onDone)

    fun cancelStoreOrder(storeOrderId: Int, onDone: (Result<JSONObject>) -> Unit) =
        postJson("store-orders/$storeOrderId/cancel/", JSONObject(), onDone = onDone)

    private fun fetchTailoringRequestsCallback(onDone: (Result<List<TailoringRequestDto>>) -> Unit): (Result<JSONObject>) -> Unit = { jsonResult ->
        onDone(jsonResult.mapCatching { json ->
            json.optJSONArray("results").toTailoringList()
        })
    }

    fun fetchTailoringRequests(scope: String = "open", onDone: (Result<List<TailoringRequestDto>>) -> Unit) {
        // Only the public "open" listing is fetched without authentication.
        getJson("tailoring/requests/?scope=$scope", auth = scope != "open", onDone = fetchTailoringRequestsCallback(onDone))
    }

    private fun createTailoringRequestCallback(onDone: (Result<TailoringRequestDto>) -> Unit): (Result<JSONObject>) -> Unit = { result ->
        onDone(result.mapCatching { json ->
            TailoringRequestDto.fromJson(json.optJSONObject("request") ?: json)
        })
    }

    fun createTailoringRequest(
        title: String,
        description: String,
        budgetMinRial: Long,
        budgetMaxRial: Long,
        city: String,
        province: String,
        orderTypeId: Int = 0,
        attachments: List<AndroidUtilities.PickedFileData> = emptyList(),
        onDone: (Result<TailoringRequestDto>) -> Unit
    ) {
        val fields =
            mutableMapOf(
                "title" to title.trim(),
                "description" to description.trim(),
                "budget_min" to budgetMinRial.toString(),
                "budget_max" to budgetMaxRial.toString(),
                "city" to city.trim(),
                "province" to province.trim()
            )
        // A non-positive order type is left out, so the server sees no "order_type" field.
        if (orderTypeId > 0) fields["order_type"] = orderTypeId.toString()
        val files = attachments.map { file ->
            MultipartFilePart(
                name = "attachments",
                fileName = file.fileName,
                mimeType = file.mimeType,
                bytes = file.bytes
            )
        }
        postMultipart(
            path = "tailoring/requests/",
            fields = fields,
            files = files,
            onDone = createTailoringRequestCallback(onDone)
        )
    }

    private fun fetchProposalsForRequestCallback(onDone: (Result<List<ProposalDto>>) -> Unit): (Result<JSONObject>) -> Unit = { result ->
        onDone(result.mapCatching { json ->
            val arr = json.optJSONArray("results") ?: json.optJSONArray("proposals") ?: JSONArray()
            (0 until arr.length()).mapNotNull { index ->
                ProposalDto.fromJson(arr.optJSONObject(index) ?: return@mapNotNull null)
            }
        })
    }

    fun fetchProposalsForRequest(requestId: Int, onDone: (Result<List<ProposalDto>>) -> Unit) {
        getJson("tailoring/requests/$requestId/proposals/", auth = true, onDone = fetchProposalsForRequestCallback(onDone))
    }

    private fun submitProposalCallback(onDone: (Result<ProposalDto>) -> Unit): (Result<JSONObject>) -> Unit = { result ->
        onDone(result.mapCatching { json ->
            ProposalDto.fromJson(json.optJSONObject("proposal") ?: json)
        })
    }

    fun submitProposal(
        requestId: Int,
        priceRial: Long,
        days: Int,
        coverLetter: String,
        onDone: (Result<ProposalDto>) -> Unit
    ) {
        postJson(
            "tailoring/requests/$requestId/proposals/",
            JSONObject().put("proposed_price", priceRial).put("proposed_days", days).put("cover_letter", coverLetter.trim()),
            onDone = submitProposalCallback(onDone)
        )
    }

}
