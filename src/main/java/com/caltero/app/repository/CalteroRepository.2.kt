package com.caltero.app.repository

import com.caltero.app.CalteroApiClient
import com.caltero.app.data.local.CalteroDatabase
import com.caltero.app.data.local.entities.TailoringOrderEntity
import com.caltero.app.models.BodyMeasurements
import com.caltero.app.models.Order
import com.caltero.app.models.StoreOrder
import com.caltero.app.models.Tailor
import com.caltero.app.ui.common.UserNamingUtils
import com.caltero.app.ui.common.normalizeCalteroUrl
import com.caltero.app.ui.common.optCleanString
import com.caltero.app.ui.common.optCleanUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

class CalteroRepository(
    private val api: CalteroApiClient,
    private val db: CalteroDatabase
) {
    /**
     * SupervisorJob lets one failed background database write end without cancelling the other
     * writes launched in this scope. The scope is never cancelled here, so launched work is not
     * tied to any screen's lifetime.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun fetchTailors(
        city: String? = null,
        query: String? = null,
        categoryFilter: String? = null,
        dokhtTypeFilter: String? = null,
        budget: Int,
        callback: (List<Tailor>?, error: String?) -> Unit
    ) {
        // The filter and budget parameters other than city and query are not passed to the API and
        // are not applied to the result.
        api.getTailors(city, query, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val list = mutableListOf<Tailor>()
                val usersArr = result.optJSONArray("users")

                // Every user in the list is treated as a tailor
                if (usersArr != null) {
                    // getJSONObject throws if an element is not an object. That exception is not
                    // caught in this loop.
                    for(i in 0 until usersArr.length()) {
                        val user = usersArr.getJSONObject(i)

                        // "id" is read first and "tailor_id" is used only when "id" is missing or
                        // not a number. A result of 0 means neither key gave an id.
                        val id = user.optInt("id", user.optInt("tailor_id", 0))
                        // Entries without an id are dropped, so the list can be shorter than the
                        // "users" array.
                        if (id == 0) continue // Skip invalid users

                        val displayName = UserNamingUtils.getDisplayName(
                            user.optCleanString("business_name"),
                            user.optCleanString("username")
                        )

                        // Both string and numeric forms of "rating_avg" are accepted: the string
                        // parse is tried first, and the numeric read with a 5.0 default covers the
                        // rest. For example, "4.5" gives 4.5f, and a missing key gives 5.0f.
                        val rating = try {
                            user.optString("rating_avg").toFloatOrNull() ?: user.optDouble("rating_avg", 5.0).toFloat()
                        } catch (e: Exception) { 5.0f }

                        list.add(
                            Tailor(
                                id = id,
                                name = displayName,
                                rating = rating,
                                reviewCount = 10, 
                                specialty = user.optCleanString("city", "همه استان‌ها"),
                                photoUrl = user.optCleanUrl("avatar", "avatar_url"),
                                priceRange = "بر اساس سفارش",
                                minPrice = 0,
                                maxPrice = 0,
                                deliveryDays = "5-7 روز",
                                isVerified = user.optBoolean("is_verified", true)
                            )
                        )
                    }
                }
                // This is reached with an empty list when "users" is missing, so callers see
                // success with no tailors rather than an error.
                callback(list, null)
            }
            override fun onError(error: String) = callback(null, error)
        })
    }

    fun submitCustomOrder(
        tailorId: Int?,
        title: String,
        notes: String,
        dokhtType: String,
        fabric: String,
        measurements: BodyMeasurements,
        suggestedPrice: Int = 0,
        suggestedDays: Int = 20,
        callback: (Boolean, error: String?) -> Unit
    ) {
        // Only exceptions thrown while building the JSON or calling createOrder synchronously
        // reach this catch; failures inside the async callbacks are not caught here.
        try {
            val measJson = JSONObject().apply {
                put("chest", measurements.chest)
                put("waist", measurements.waist)
                put("hips", measurements.hips)
                put("sleeve", measurements.sleeve)
                put("shirt_length", measurements.shirtLength)
                put("pants_length", measurements.pantsLength)
                put("shoulder", measurements.shoulder)
                put("collar", measurements.collar)
            }
            val orderJson = JSONObject().apply {
                // The tailor id is sent under both "tailor_id" and "tailor", and only when it is
                // positive. Otherwise no tailor keys are sent.
                if (tailorId != null && tailorId > 0) {
                    put("tailor_id", tailorId)
                    put("tailor", tailorId)
                }
                put("title", title)
                put("clothing_type", dokhtType)
                put("fabric_type", fabric)
                put("description", notes)
                put("materials_provider", "tailor")
                // A price of 0 or less is left out of the request entirely, whereas
                // createOrderWithId always sends it.
                if (suggestedPrice > 0) put("suggested_price", suggestedPrice)
                put("suggested_days", suggestedDays)
                put("measurements", measJson)
            }
            
            api.createOrder(orderJson, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    // optInt returns 0 when "id" is absent, so the fallback code in that case is
                    // "NZ-0".
                    val orderId = result.optInt("id")
                    val code = result.optString("code", "NZ-$orderId")
                    
                    // Perform local saving on background thread
                    ioScope.launch {
                        try {
                            // Save order locally
                            val client = result.optJSONObject("client")
                            val tailor = result.optJSONObject("tailor")
                            val uiOrder = result.optJSONObject("ui_order")
                            
                            db.orderDao().insertOrder(
                                TailoringOrderEntity(
                                    id = orderId,
                                    code = code,
                                    customerId = client?.optInt("id", 0) ?: 0,
                                    customerName = UserNamingUtils.getDisplayName(
                                        client?.optJSONObject("profile")?.optString("business_name"), 
                                        client?.optString("username", "")
                                    ),
                                    customerAvatar = client?.optString("avatar", null),
                                    tailorId = tailor?.optInt("id", tailorId ?: 0),
                                    tailorName = tailor?.optString("username"),
                                    tailorAvatar = tailor?.optString("avatar", null),
                                    title = result.optString("title", title),
                                    clothingType = result.optString("clothing_type", dokhtType),
                                    modelDescription = notes,
                                    measurements = measJson.toString(),
                                    color = null,
                                    fabricType = result.optString("fabric_type", fabric),
                                    designDetails = notes,
                                    city = result.optString("city"),
                                    neededBy = null,
                                    materialsProvider = result.optString("materials_provider", "tailor"),
                                    suggestedPrice = result.optInt("suggested_price", suggestedPrice),
                                    suggestedDays = result.optInt("suggested_days", suggestedDays),
                                    tailorOfferPrice = 0,
                                    tailorOfferDays = 0,
                                    finalPrice = result.optInt("suggested_price", suggestedPrice),
                                    finalDays = result.optInt("suggested_days", suggestedDays),
                                    status = result.optString("status", "offered"),
                                    statusDisplay = uiOrder?.optString("status_fa") ?: "در انتظار پاسخ خیاط",
                                    stage = result.optString("stage", "offer"),
                                    stageDisplay = uiOrder?.optString("stage_fa") ?: "مرحله ۱: بررسی",
                                    isPaid = result.optBoolean("is_paid", false),
                                    escrowHeld = result.optInt("escrow_held", 0),
                                    deadline = null,
                                    remainingDays = result.optDouble("remaining_days", 0.0).toFloat(),
                                    isOverdue = false,
                                    trackingCode = null,
                                    createdAt = result.optString("created_at", Date().toString()),
                                    updatedAt = result.optString("updated_at", Date().toString())
                                )
                            )
                        } catch (e: Exception) { }
                    }

                    // This runs right after the launch above, not after it finishes, so the saved
                    // row may not exist yet when the caller reacts.
                    callback(true, null)
                }
                override fun onError(error: String) { callback(false, error) }
            })
        } catch (e: Exception) { callback(false, e.message) }
    }
    fun createOrderWithId(
        tailorId: Int?,
        title: String,
        notes: String,
        dokhtType: String,
        fabric: String,
        measurements: BodyMeasurements,
        suggestedPrice: Int = 0,
        suggestedDays: Int = 20,
        materialsProvider: String = "customer",
        callback: (orderId: Int?, error: String?) -> Unit
    ) {
        try {
            val measJson = JSONObject().apply {
                // Unlike submitCustomOrder, this request also sends height and weight.
                put("height", measurements.height)
                put("weight", measurements.weight)
                put("chest", measurements.chest)
                put("waist", measurements.waist)
                put("hips", measurements.hips)
                put("sleeve", measurements.sleeve)
                put("shirt_length", measurements.shirtLength)
                put("pants_length", measurements.pantsLength)
                put("shoulder", measurements.shoulder)
                put("collar", measurements.collar)
            }
            val orderJson = JSONObject().apply {
                put("title", title)
                put("clothing_type", dokhtType)
                put("fabric_type", fabric)
                // The notes are sent under three keys, so whichever one the server reads gets the
                // same text.
                put("model_description", notes)
                put("design_details", notes)
                put("description", notes)
                if (tailorId != null && tailorId > 0) {
                    put("tailor_id", tailorId)
                    put("tailor", tailorId)
                }
                put("suggested_price", suggestedPrice)
                put("suggested_days", suggestedDays)
                // This defaults to "customer", while submitCustomOrder always sends "tailor".
                put("materials_provider", materialsProvider)
                put("measurements", measJson)
            }
            api.createOrder(orderJson, object : CalteroApiClient.Callback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    val orderId = result.optInt("id")
                    val code = result.optString("code", "NZ-$orderId")
                    // This is the same fire-and-forget local save as in submitCustomOrder; any
                    // exception is swallowed and does not affect the id passed to the callback.
                    ioScope.launch {
                        try {
                            val client = result.optJSONObject("client")
                            val tailor = result.optJSONObject("tailor")
                            val uiOrder = result.optJSONObject("ui_order")
                            db.orderDao().insertOrder(
                                TailoringOrderEntity(
                                    id = orderId,
                                    code = code,
                                    customerId = client?.optInt("id", 0) ?: 0,
                                    customerName = UserNamingUtils.getDisplayName(client?.optJSONObject("profile")?.optString("business_name"), client?.optString("username", "")),
                                    customerAvatar = client?.optString("avatar", null),
                                    tailorId = tailor?.optInt("id", tailorId ?: 0),
                                    tailorName = tailor?.optString("username"),
                                    tailorAvatar = tailor?.optString("avatar", null),
                                    title = result.optString("title", title),
                                    clothingType = result.optString("clothing_type", dokhtType),
                                    modelDescription = notes,
                                    measurements = measJson.toString(),
                                    color = null,
                                    fabricType = result.optString("fabric_type", fabric),
                                    designDetails = notes,
                                    city = result.optString("city"),
                                    neededBy = null,
                                    materialsProvider = result.optString("materials_provider", materialsProvider),
                                    suggestedPrice = result.optInt("suggested_price", suggestedPrice),
                                    suggestedDays = result.optInt("suggested_days", suggestedDays),
                                    tailorOfferPrice = 0,
                                    tailorOfferDays = 0,
                                    finalPrice = result.optInt("suggested_price", suggestedPrice),
                                    finalDays = result.optInt("suggested_days", suggestedDays),
                                    status = result.optString("status", "offered"),
                                    statusDisplay = uiOrder?.optString("status_fa") ?: "در انتظار پاسخ خیاط",
                                    stage = result.optString("stage", "offer"),
                                    stageDisplay = uiOrder?.optString("stage_fa") ?: "مرحله ۱: بررسی",
                                    isPaid = result.optBoolean("is_paid", false),
                                    escrowHeld = result.optInt("escrow_held", 0),
                                    deadline = null,
                                    remainingDays = result.optDouble("remaining_days", 0.0).toFloat(),
                                    isOverdue = false,
                                    trackingCode = null,
                                    createdAt = result.optString("created_at", Date().toString()),
                                    updatedAt = result.optString("updated_at", Date().toString())
                                )
                            )
                        } catch (e: Exception) { }
                    }
                    // The id comes from optInt("id"), which yields 0 when the response has no
                    // usable id, so callers receive 0 rather than null in that case. A null
                    // orderId is sent only from onError or the outer catch.
                    callback(orderId, null)
                }
                override fun onError(error: String) { callback(null, error) }
            })
        } catch (e: Exception) { callback(null, e.message) }
    }

    fun fetchOrders(callback: (List<Order>?, error: String?) -> Unit) {
        api.getOrders(object : CalteroApiClient.Callback<org.json.JSONArray> {
            override fun onSuccess(result: org.json.JSONArray) {
                val list = mutableListOf<Order>()
                val entities = mutableListOf<TailoringOrderEntity>()
                for (i in 0 until result.length()) {
                    // Elements that are not JSON objects are skipped, so list and entities stay
                    // the same length as each other.
                    result.optJSONObject(i)?.let { obj ->
                        val tailorJson = obj.optJSONObject("tailor")
                        val customerJson = obj.optJSONObject("customer")
                        
                        // First reference image, falling back to the order's own image fields
                        val ref_images = obj.optJSONArray("reference_images")
                        var firstImage = ""
                        // The first reference image may be an object or a bare string. For an
                        // object, the first clean value among url, image_url, image and file is
                        // used.
                        if (ref_images != null && ref_images.length() > 0) {
                            val imgObj = ref_images.optJSONObject(0)
                            firstImage = if (imgObj != null) {
                                imgObj.optCleanUrl("url", "image_url", "image", "file")
                            } else {
                                normalizeCalteroUrl(ref_images.optString(0, ""))
                            }
                        }
                        // When no reference image gave a URL, the order's own image fields are
                        // tried instead.
                        firstImage = firstImage.ifBlank { obj.optCleanUrl("image_url", "image", "imageUrl") }
                        
// Remaining days take priority, then final days, then suggested days, then 4. For example, with
// only "suggested_days": 10 present, days is 10 and the label is "ده روز".
val days = obj.optInt("remaining_days", obj.optInt("final_days", obj.optInt("suggested_days", 4)))

                        // Map integer to Persian string
                        val daysDisplay = when(days) {
                            1 -> "یک روز"
                            2 -> "دو روز"
                            3 -> "سه روز"
                            4 -> "چهار روز"
                            5 -> "پنج روز"
                            6 -> "شش روز"
                            7 -> "هفت روز"
                            10 -> "ده روز"
                            12 -> "دوازده روز"
                            14 -> "دو هفته"
                            else -> "$days روز"
                        }
                        
                        val orderObj = Order(
                            id = obj.optInt("id"),
                            code = obj.optCleanString("code", "NZ-${obj.optInt("id")}"),
                            status = obj.optCleanString("status", "pending"),
                            stage = obj.optCleanString("current_stage", obj.optCleanString("stage", "request")),
                            title = obj.optCleanString("title", "سفارش دوخت سنتی"),
                            description = obj.optCleanString("description", obj.optCleanString("model_description", "")),
                            price = obj.optInt("final_price", obj.optInt("suggested_price", 0)),
                            tailorName = UserNamingUtils.getDisplayName(tailorJson?.optCleanString("business_name"), tailorJson?.optCleanString("username")),
                            clientName = UserNamingUtils.getDisplayName(customerJson?.optCleanString("business_name"), customerJson?.optCleanString("username")),
                            imageUrl = firstImage,
                            createdAt = obj.optCleanString("created_at", ""),
                            statusDisplay = obj.optCleanString("status_display", ""),
                            stageDisplay = obj.optCleanString("stage_display", ""),
                            isPaid = obj.optBoolean("is_paid", false),
                            escrowHeld = obj.optInt("escrow_held", 0),
                            finalPrice = obj.optInt("final_price", 0),
                            trackingCode = obj.optCleanString("tracking_code", ""),
                            tailorAvatar = tailorJson?.optCleanUrl("avatar_url", "avatar").orEmpty(),
                            clientAvatar = customerJson?.optCleanUrl("avatar_url", "avatar").orEmpty(),
                            firstImage = firstImage,
                            clothingType = obj.optCleanString("clothing_type", "سرتوپ"),
                            city = obj.optCleanString("city", "زاهدان"),
                            estimatedDays = daysDisplay,
                            tailorVerified = tailorJson?.optBoolean("is_verified", true) ?: true,
                            clientVerified = customerJson?.optBoolean("is_verified", true) ?: true,
                            suggestedPrice = obj.optInt("suggested_price", 0),
                            suggestedDays = obj.optInt("suggested_days", 7),
                            finalDays = obj.optInt("final_days", 7)
                        )
                        list.add(orderObj)
                        
                        // Map to Entity for DB
                        entities.add(TailoringOrderEntity(
                            id = orderObj.id,
                            code = orderObj.code,
                            customerId = customerJson?.optInt("id") ?: 0,
                            customerName = customerJson?.optString("username") ?: "",
                            customerAvatar = customerJson?.optString("avatar", null),
                            tailorId = tailorJson?.optInt("id"),
                            tailorName = tailorJson?.optString("username"),
                            tailorAvatar = tailorJson?.optString("avatar", null),
                            title = orderObj.title,
                            clothingType = obj.optString("clothing_type", ""),
                            modelDescription = obj.optString("model_description", ""),
                            measurements = obj.optJSONObject("measurements")?.toString(),
                            color = obj.optString("color", null),
                            fabricType = obj.optString("fabric_type", null),
                            designDetails = obj.optString("design_details", null),
                            city = obj.optString("city", null),
                            neededBy = obj.optString("needed_by", null),
                            materialsProvider = obj.optString("materials_provider", "tailor"),
                            suggestedPrice = obj.optInt("suggested_price", 0),
                            suggestedDays = obj.optInt("suggested_days", 14),
                            tailorOfferPrice = obj.optInt("tailor_offer_price"),
                            tailorOfferDays = obj.optInt("tailor_offer_days"),
                            finalPrice = orderObj.price,
                            finalDays = obj.optInt("final_days", 14),
                            status = orderObj.status,
                            statusDisplay = obj.optString("status_display", "در جریان"),
                            stage = orderObj.stage,
                            stageDisplay = obj.optString("stage_display", "سوزن\u200cدوزی"),
                            isPaid = obj.optBoolean("is_paid", false),
                            escrowHeld = obj.optInt("escrow_held", 0),
                            deadline = obj.optString("deadline", null),
                            remainingDays = obj.optDouble("remaining_days", 0.0).toFloat(),
                            isOverdue = obj.optBoolean("is_overdue", false),
                            trackingCode = obj.optString("tracking_code", null),
                            createdAt = orderObj.createdAt,
                            updatedAt = obj.optString("updated_at", "")
                        ))
                    }
                }
                
                // The cache write is launched without awaiting it, so the callback below may run
                // before the rows are stored; this method never reads them back. Any exception
                // thrown by insertOrders is unhandled in this scope, and the SupervisorJob keeps
                // it from cancelling other launches.
                ioScope.launch {
                    db.orderDao().insertOrders(entities)
                }
                
                callback(list, null)
            }
            override fun onError(error: String) { 
                // On network failure the cached orders are returned with a null error, so the
                // caller cannot tell cached data from fresh data. The error is passed on only when
                // the cache is empty. This callback runs on an IO dispatcher thread, not on the
                // thread of the API callback.
                ioScope.launch {
                    val cached = db.orderDao().getAllOrders()
                    if (cached.isNotEmpty()) {
                        callback(cached.map { it.toModel() }, null)
                    } else {
                        callback(null, error)
                    }
                }
            }
        })
    }

    /**
     * Fetches a single order's full details from the API and returns the raw JSONObject.
     */
    fun fetchOrderDetail(orderId: Int, callback: (JSONObject?, error: String?) -> Unit) {
        api.getOrderDetail(orderId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) = callback(result, null)
            override fun onError(error: String) = callback(null, error)
        })
    }

    /** Fetches orders filtered by role and status. */
    fun fetchOrdersFiltered(
        role: String? = null,
        status: String? = null,
        callback: (List<Order>?, error: String?) -> Unit
    ) {
        api.getOrdersFiltered(role, status, object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val list = mutableListOf<Order>()
                for (i in 0 until result.length()) {
                    result.optJSONObject(i)?.let { obj ->
                        val tailorJson  = obj.optJSONObject("tailor")
                        val customerJson = obj.optJSONObject("customer")
                        val refImages = obj.optJSONArray("reference_images")
                        // This parses the image the same way as fetchOrders, but the results are
                        // not written to the local database.
                        var img = if (refImages != null && refImages.length() > 0) {
                            val imgObj = refImages.optJSONObject(0)
                            if (imgObj != null) {
                                imgObj.optCleanUrl("url", "image_url", "image", "file")
                            } else {
                                normalizeCalteroUrl(refImages.optString(0, ""))
                            }
                        } else ""
                        img = img.ifBlank { obj.optCleanUrl("image_url", "image", "imageUrl") }
                        // This uses the same days fallback chain and labels as fetchOrders.
                        val days = obj.optInt("remaining_days", obj.optInt("final_days", obj.optInt("suggested_days", 4)))
                        val daysDisplay = when(days) {
                            1 -> "یک روز"; 2 -> "دو روز"; 3 -> "سه روز"; 4 -> "چهار روز"
                            5 -> "پنج روز"; 6 -> "شش روز"; 7 -> "هفت روز"; 10 -> "ده روز"
                            12 -> "دوازده روز"; 14 -> "دو هفته"
                            else -> "$days روز"
                        }
                        list.add(Order(
                            id             = obj.optInt("id"),
                            code           = obj.optCleanString("code", "NZ-${obj.optInt("id")}"),
                            status         = obj.optCleanString("status", "pending"),
                            stage          = obj.optCleanString("current_stage", obj.optCleanString("stage", "request")),
                            title          = obj.optCleanString("title", "سفارش دوخت سنتی"),
                            description    = obj.optCleanString("description", ""),
                            price          = obj.optInt("final_price", obj.optInt("suggested_price", 0)),
                            tailorName     = UserNamingUtils.getDisplayName(tailorJson?.optCleanString("business_name"), tailorJson?.optCleanString("username")),
                            clientName     = UserNamingUtils.getDisplayName(customerJson?.optCleanString("business_name"), customerJson?.optCleanString("username")),
                            imageUrl       = img,
                            createdAt      = obj.optCleanString("created_at", ""),
                            statusDisplay  = obj.optCleanString("status_display", ""),
                            stageDisplay   = obj.optCleanString("stage_display", ""),
                            isPaid         = obj.optBoolean("is_paid", false),
                            escrowHeld     = obj.optInt("escrow_held", 0),
                            finalPrice     = obj.optInt("final_price", 0),
                            trackingCode   = obj.optCleanString("tracking_code", ""),
                            tailorAvatar   = tailorJson?.optCleanUrl("avatar_url", "avatar").orEmpty(),
                            clientAvatar   = customerJson?.optCleanUrl("avatar_url", "avatar").orEmpty(),
                            firstImage     = img,
                            clothingType   = obj.optCleanString("clothing_type", "سرتوپ"),
                            city           = obj.optCleanString("city", "زاهدان"),
                            estimatedDays  = daysDisplay,
                            tailorVerified = tailorJson?.optBoolean("is_verified", true) ?: true,
                            clientVerified = customerJson?.optBoolean("is_verified", true) ?: true,
                            suggestedPrice = obj.optInt("suggested_price", 0),
                            suggestedDays  = obj.optInt("suggested_days", 7),
                            finalDays      = obj.optInt("final_days", 7)
                        ))
                    }
                }
                callback(list, null)
            }
            override fun onError(error: String) = callback(null, error)
        })
    }

    /** Fetches open orders, optionally filtered by city and clothing type. */
    fun fetchOpenOrders(
        city: String? = null,
        clothingType: String? = null,
        callback: (List<Order>?, error: String?) -> Unit
    ) {
        api.getOpenOrders(city, clothingType, object : CalteroApiClient.Callback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val list = mutableListOf<Order>()
                for (i in 0 until result.length()) {
                    result.optJSONObject(i)?.let { obj ->
                        val customerJson = obj.optJSONObject("customer")
                        // Open orders have no tailor yet, so the tailor name is placeholder text
                        // and the avatar is empty.
                        val refImages = obj.optJSONArray("reference_images")
                        var img = if (refImages != null && refImages.length() > 0) {
                            val imgObj = refImages.optJSONObject(0)
                            if (imgObj != null) {
                                imgObj.optCleanUrl("url", "image_url", "image", "file")
                            } else {
                                normalizeCalteroUrl(refImages.optString(0, ""))
                            }
                        } else ""
                        img = img.ifBlank { obj.optCleanUrl("image_url", "image", "imageUrl") }
                        list.add(Order(
                            id             = obj.optInt("id"),
                            code           = obj.optCleanString("code", "NZ-${obj.optInt("id")}"),
                            status         = obj.optCleanString("status", "offered"),
                            stage          = obj.optCleanString("current_stage", "request"),
                            title          = obj.optCleanString("title", "سفارش آزاد"),
                            description    = obj.optCleanString("description", ""),
                            price          = obj.optInt("suggested_price", 0),
                            tailorName     = "در انتظار پیشنهاد خیاط",
                            clientName     = UserNamingUtils.getDisplayName(customerJson?.optCleanString("business_name"), customerJson?.optCleanString("username")),
                            imageUrl       = img,
                            createdAt      = obj.optCleanString("created_at", ""),
                            clientAvatar   = customerJson?.optCleanUrl("avatar_url", "avatar").orEmpty(),
                            tailorAvatar   = "",
                            firstImage     = img,
                            clothingType   = obj.optCleanString("clothing_type", "سرتوپ"),
                            city           = obj.optCleanString("city", "زاهدان"),
                            suggestedPrice = obj.optInt("suggested_price", 0),
                            suggestedDays  = obj.optInt("suggested_days", 0),
                            finalDays      = obj.optInt("final_days", 0)
                        ))
                    }
                }
                callback(list, null)
            }
            override fun onError(error: String) = callback(null, error)
        })
    }

    // ── ملزومات (Store) ──────────────────────────────────────────────────────

    /** Fetch orders as seller (asSeller=true) or buyer (asSeller=false) */
    fun fetchStoreOrders(
        asSeller: Boolean,
        status: String? = null,
        callback: (List<StoreOrder>?, error: String?) -> Unit
    ) {
        api.getStoreOrders(asSeller, status, object : CalteroApiClient.Callback<org.json.JSONArray> {
            override fun onSuccess(result: org.json.JSONArray) {
                val list = mutableListOf<StoreOrder>()
                for (i in 0 until result.length()) {
                    result.optJSONObject(i)?.let { obj ->
                        list.add(parseStoreOrderJson(obj))
                    }
                }
                callback(list, null)
            }
            // On error an empty list is passed together with the error, unlike the other fetch
            // methods, which pass null.
            override fun onError(error: String) = callback(emptyList(), error)
        })
    }

    /** Fetch single store order detail */
    fun fetchStoreOrderDetail(orderId: Int, callback: (StoreOrder?, error: String?) -> Unit) {
        api.getStoreOrderDetail(orderId, object : CalteroApiClient.Callback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // The whole response object is parsed as one store order.
                callback(parseStoreOrderJson(result), null)
            }
            override fun onError(error: String) = callback(null, error)
        })
    }

    /** Update store order status */
    fun updateStoreOrderStatus(
        orderId: Int,
        newStatus: String,
        trackingCode: String? = null,
        callback: (Boolean, error: String?) -> Unit
    ) {
        api.updateStoreOrderStatus(orderId, newStatus, trackingCode, object : CalteroApiClient.Callback<JSONObject> {
            // Success is reported as soon as the API succeeds; the response body is not read.
            override fun onSuccess(result: JSONObject) = callback(true, null)
            override fun onError(error: String) = callback(false, error)
        })
    }

}
