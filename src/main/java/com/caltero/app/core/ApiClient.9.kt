package com.caltero.app.core

import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ApiClient {

    private var client: OkHttpClient? = null

fun parseOrderDetailDto(obj: JSONObject): OrderDetailDto {
        val order = parseOrderDto(obj, currentUsername)
        // The nested "address_detail" object wins over "address"; only when neither object is
        // present does the flat "address_text" string become the full address.
        val detail = obj.optJSONObject("address_detail") ?: obj.optJSONObject("address")
        // Blank or missing parts are dropped before joining, so a province and address with no
        // city give "Tehran - Street 5" rather than a doubled separator.
        val fullAddress = if (detail != null) {
            listOf(
                detail.optStr("province"),
                detail.optStr("city"),
                detail.optStr("address"),
            ).filter { !it.isNullOrBlank() }.joinToString(" - ")
        } else {
            obj.optStr("address_text")
        }
        val timeline = mutableListOf<OrderTimelineDto>()
        obj.optJSONArray("timeline")?.let { arr ->
            for (i in 0 until arr.length()) {
                // getJSONObject throws JSONException when an array element is not an object, so
                // one malformed entry fails the whole detail parse instead of being skipped.
                val t = arr.getJSONObject(i)
                val created = t.optJSONObject("created_by")
                timeline.add(
                    OrderTimelineDto(
                        id = t.optIntSafe("id"),
                        stage = t.optStr("stage"),
                        title = t.optStr("title"),
                        description = t.optStr("description"),
                        createdBy = created?.let { it.optStr("full_name")?.ifBlank { it.optStr("username") } }
                            ?: "",
                        createdAtLabel = AndroidUtilities.formatRelativeTimePersian(t.optStr("created_at")),
                    ),
                )
            }
        }
        val progress = mutableListOf<OrderProgressDto>()
        obj.optJSONArray("progress_reports")?.let { arr ->
            for (i in 0 until arr.length()) {
                val p = arr.getJSONObject(i)
                val images = mutableListOf<String>()
                p.optJSONArray("media")?.let { media ->
                    for (j in 0 until media.length()) {
                        // Media entries whose URL resolves to null or blank are skipped, so
                        // imageUrls may be shorter than the media array.
                        AndroidUtilities.resolveMediaUrl(media.getJSONObject(j).optStr("url"))
                            ?.takeIf { it.isNotBlank() }
                            ?.let { images.add(it) }
                    }
                }
                val created = p.optJSONObject("created_by")
                progress.add(
                    OrderProgressDto(
                        id = p.optIntSafe("id"),
                        stage = p.optStr("stage"),
                        stageDisplay = p.optStr("stage_display"),
                        percent = p.optIntSafe("percent", 0),
                        text = p.optStr("text"),
                        imageUrls = images,
                        createdBy = created?.let { it.optStr("full_name") } ?: "",
                        createdAtLabel = AndroidUtilities.formatRelativeTimePersian(p.optStr("created_at")),
                    ),
                )
            }
        }
        val approvals = mutableListOf<OrderApprovalDto>()
        obj.optJSONArray("approvals")?.let { arr ->
            for (i in 0 until arr.length()) {
                val a = arr.getJSONObject(i)
                approvals.add(
                    OrderApprovalDto(
                        id = a.optIntSafe("id"),
                        kind = a.optStr("kind"),
                        kindDisplay = a.optStr("kind_display"),
                        status = a.optStr("status"),
                        statusDisplay = a.optStr("status_display"),
                        note = a.optStr("note"),
                        createdAtLabel = AndroidUtilities.formatRelativeTimePersian(a.optStr("created_at")),
                    ),
                )
            }
        }
        val revisions = mutableListOf<OrderRevisionDto>()
        obj.optJSONArray("revisions")?.let { arr ->
            for (i in 0 until arr.length()) {
                val r = arr.getJSONObject(i)
                revisions.add(
                    OrderRevisionDto(
                        id = r.optIntSafe("id"),
                        reason = r.optStr("reason"),
                        description = r.optStr("description"),
                        status = r.optStr("status"),
                        statusDisplay = r.optStr("status_display"),
                        createdAtLabel = AndroidUtilities.formatRelativeTimePersian(r.optStr("created_at")),
                    ),
                )
            }
        }
        val changeRequests = mutableListOf<OrderChangeRequestDto>()
        obj.optJSONArray("change_requests")?.let { arr ->
            for (i in 0 until arr.length()) {
                val r = arr.getJSONObject(i)
                changeRequests.add(
                    OrderChangeRequestDto(
                        id = r.optIntSafe("id"),
                        requestType = r.optStr("request_type"),
                        requestTypeDisplay = r.optStr("request_type_display"),
                        reason = r.optStr("reason"),
                        additionalDays = r.optIntSafe("additional_days", 0),
                        status = r.optStr("status"),
                        statusDisplay = r.optStr("status_display"),
                        decisionNote = r.optStr("decision_note"),
                        createdAtLabel = AndroidUtilities.formatRelativeTimePersian(r.optStr("created_at")),
                    ),
                )
            }
        }
        val shipments = mutableListOf<OrderShipmentDto>()
        obj.optJSONArray("shipments")?.let { arr ->
            for (i in 0 until arr.length()) {
                val s = arr.getJSONObject(i)
                shipments.add(
                    OrderShipmentDto(
                        id = s.optIntSafe("id"),
                        direction = s.optStr("direction"),
                        directionDisplay = s.optStr("direction_display"),
                        methodDisplay = s.optStr("method_display"),
                        carrier = s.optStr("carrier"),
                        trackingCode = s.optStr("tracking_code"),
                        status = s.optStr("status"),
                        statusDisplay = s.optStr("status_display"),
                        cost = s.optLongSafe("cost", 0),
                        addressText = s.optStr("address_text"),
                        customerConfirmed = s.optBoolSafe("customer_confirmed", false),
                    ),
                )
            }
        }
        val payments = mutableListOf<OrderPaymentDto>()
        obj.optJSONArray("payments")?.let { arr ->
            for (i in 0 until arr.length()) {
                val p = arr.getJSONObject(i)
                payments.add(
                    OrderPaymentDto(
                        id = p.optIntSafe("id"),
                        kind = p.optStr("kind"),
                        kindDisplay = p.optStr("kind_display"),
                        amount = p.optLongSafe("amount", 0),
                        status = p.optStr("status"),
                        statusDisplay = p.optStr("status_display"),
                        refId = p.optStr("ref_id"),
                        createdAtLabel = AndroidUtilities.formatRelativeTimePersian(p.optStr("created_at")),
                    ),
                )
            }
        }
        // The dispute stays null when the order has no dispute object; the amounts inside default
        // to 0.
        val dispute = obj.optJSONObject("dispute")?.let { d ->
            OrderDisputeDto(
                id = d.optIntSafe("id"),
                reason = d.optStr("reason"),
                description = d.optStr("description"),
                status = d.optStr("status"),
                statusDisplay = d.optStr("status_display"),
                resolutionType = d.optStr("resolution_type_display"),
                decision = d.optStr("decision"),
                refundAmount = d.optLongSafe("refund_amount", 0),
                tailorAmount = d.optLongSafe("tailor_amount", 0),
            )
        }
        val rating = obj.optJSONObject("order_rating")
        // Without an order_rating object the score is 0 and the comment empty, so 0 also stands
        // for "not rated yet".
        val myRating = rating?.let { it.optIntSafe("score", 0) } ?: 0
        val myRatingComment = rating?.let { it.optStr("comment") } ?: ""
        return OrderDetailDto(
            order = order,
            fullAddress = fullAddress,
            timeline = timeline,
            progressReports = progress,
            approvals = approvals,
            revisions = revisions,
            shipments = shipments,
            payments = payments,
            dispute = dispute,
            changeRequests = changeRequests,
            myRating = myRating,
            myRatingComment = myRatingComment,
        )
}

@Throws(JSONException::class)
fun parseStoreOrderDto(s: JSONObject): StoreOrderDto {
        val customer = s.optJSONObject("customer")
        val seller = s.optJSONObject("seller")
        // The role is seller only when the seller id matches a positive currentUserId, so with no
        // logged-in id (0 or less) every order is shown from the customer side even if the seller
        // id is also 0.
        val isSeller = seller != null && seller.optIntSafe("id") == currentUserId && currentUserId > 0
        // The seller sees the customer as the other party, everyone else sees the seller.
        val counterparty = if (isSeller) customer else seller
        val items = mutableListOf<StoreOrderItemDto>()
        // A missing items array is treated as empty, so the order is still built with no items.
        val itemsArr = s.optJSONArray("items") ?: JSONArray()
        for (i in 0 until itemsArr.length()) {
            val it = itemsArr.getJSONObject(i)
            items.add(
                StoreOrderItemDto(
                    id = it.optIntSafe("id"),
                    productId = it.optIntSafe("product"),
                    title = it.optStr("product_title", "محصول"),
                    imageUrl = AndroidUtilities.resolveMediaUrl(it.optStr("product_image")),
                    quantity = it.optIntSafe("quantity", 1),
                    price = it.optLongSafe("price", 0),
                ),
            )
        }
        return StoreOrderDto(
            id = s.optIntSafe("id"),
            shortCode = s.optStr("code", "#${s.optIntSafe("id")}"),
            orderGroupCode = s.optStr("order_group_code"),
            role = if (isSeller) "seller" else "customer",
            counterpartyUsername = counterparty?.let { it.optStr("username") } ?: "",
            counterpartyFullName = counterparty?.let { it.optStr("full_name")?.ifBlank { it.optStr("username") } }
                ?: "",
            price = s.optLongSafe("total", 0),
            shippingCost = s.optLongSafe("shipping_cost", 0),
            vendorPayoutAmount = s.optLongSafe("vendor_payout_amount", 0),
            escrowHeld = s.optBoolSafe("escrow_held", false),
            status = s.optStr("status"),
            statusDisplay = s.optStr("status_display", s.optStr("status")),
            isPaid = s.optBoolSafe("is_paid", false),
            trackingCode = s.optStr("tracking_code"),
            addressSnapshot = s.optStr("address_snapshot"),
            customerConfirmed = s.optBoolSafe("customer_confirmed", false),
            createdAtLabel = AndroidUtilities.formatRelativeTimePersian(s.optStr("created_at")),
            items = items,
        )
    }
}
