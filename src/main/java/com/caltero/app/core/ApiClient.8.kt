package com.caltero.app.core

import okhttp3.OkHttpClient
import org.json.JSONObject

// Parsers that turn raw JSON into story, comment, product and order DTOs. They rely on
// currentUserId and the JSONObject extensions optStr, optIntSafe, optLongSafe and
// optBoolSafe, which read a key with a fallback, declared elsewhere in ApiClient.
object ApiClient {
    private var client: OkHttpClient? = null

    fun parseStoryDto(s: JSONObject): StoryDto {
        // The author may arrive under "author" or "user". An empty JSONObject stands in when both
        // are missing, so the reads below return their fallbacks instead of failing on null.
        val author = s.optJSONObject("author") ?: s.optJSONObject("user") ?: JSONObject()
        val username = author.optStr("username")
        // A blank video_url falls back to the older "video" key. The same pattern is used for
        // image_url and image.
        val videoUrl = AndroidUtilities.resolveMediaUrl(s.optStr("video_url").takeIf { it.isNotBlank() } ?: s.optStr("video"))
        val imageUrl = AndroidUtilities.resolveMediaUrl(s.optStr("image_url").takeIf { it.isNotBlank() } ?: s.optStr("image"))
        return StoryDto(
            id = s.optIntSafe("id"),
            authorId = author.optIntSafe("id"),
            authorUsername = username,
            authorName = author.optStr("business_name").takeIf { it.isNotBlank() } ?: username.ifBlank { "نژوا" },
            authorAvatarUrl = AndroidUtilities.resolveMediaUrl(author.optStr("avatar_url")).takeIf { it.isNotBlank() },
            isVerified = author.optBoolSafe("is_verified") || author.optBoolSafe("is_tailor_verified"),
            thumbnailUrl = imageUrl.ifBlank { videoUrl },
            videoUrl = videoUrl,
            hasVideo = !videoUrl.isNullOrBlank(),
            text = s.optStr("caption"),
            createdAt = s.optStr("created_at"),
            expiresAt = s.optStr("expires_at"),
            viewersCount = s.optIntSafe("viewers_count", 0),
            viewedByMe = s.optBoolSafe("viewed_by_me", false),
            acceptsSimilarOrders = s.optBoolSafe("accepts_similar_orders", false)
        )
    }

    fun parseCommentDto(c: JSONObject): CommentDto {
        val user = c.optJSONObject("author") ?: c.optJSONObject("user") ?: JSONObject()
        // Username comes from the nested user first, then from the flat author_username field,
        // then from a fixed label.
        val username = user.optStr("username", c.optStr("author_username", "کاربر"))
        val business = user.optStr("business_name").takeIf { it.isNotBlank() } ?: username
        val createdAt = c.optStr("created_at")

        return CommentDto(
            id = c.optIntSafe("id"),
            postId = c.optIntSafe("post"),
            parentId = c.optIntSafe("parent", 0),
            authorId = user.optIntSafe("id"),
            authorUsername = username,
            authorName = business,
            authorAvatarUrl = AndroidUtilities.resolveMediaUrl(user.optStr("avatar_url")),
            isVerified = user.optBoolSafe("is_verified") || user.optBoolSafe("is_tailor_verified"),
            text = c.optStr("text").takeIf { it.isNotBlank() } ?: c.optStr("content"),
            likesCount = c.optIntSafe("likes_count", 0),
            likedByMe = c.optBoolSafe("liked_by_me", false),
            repliesCount = c.optIntSafe("replies_count", 0),
            createdAt = AndroidUtilities.formatRelativeTimePersian(createdAt),
            createdAtIso = createdAt
        )
    }

    /**
     * Missing stock and is_active default to 1 and true, so a product with those fields absent
     * still shows as available.
     */
    fun parseProductDto(p: JSONObject): ProductDto {
        val seller = p.optJSONObject("user") ?: p.optJSONObject("seller") ?: JSONObject()
        val username = seller.optStr("username", p.optStr("seller_username"))
        // The display name prefers business_name, then username, then the fixed shop label.
        val business = seller.optStr("business_name").takeIf { it.isNotBlank() } ?: username.ifBlank { "فروشگاه نژوا" }

        return ProductDto(
            id = p.optIntSafe("id"),
            sellerUsername = username,
            artisanName = business,
            name = p.optStr("title", "محصول دست‌دوز"),
            description = p.optStr("description"),
            price = p.optLongSafe("price", 0L),
            category = p.optStr("category", "clothing"),
            imageUrl = AndroidUtilities.resolveMediaUrl(p.optStr("image_url").takeIf { it.isNotBlank() } ?: p.optStr("image")),
            stock = p.optIntSafe("stock", 1),
            salesCount = p.optIntSafe("sales_count", 0),
            isActive = p.optBoolSafe("is_active", true),
            sellerId = seller.optIntSafe("id"),
            sellerAvatarUrl = AndroidUtilities.resolveMediaUrl(seller.optStr("avatar_url")),
            isSellerVerified = seller.optBoolSafe("is_verified") || seller.optBoolSafe("is_seller_verified")
        )
    }

    /**
     * Builds an OrderDto as seen by the current user. type, the coupled fields and the other-party
     * fields all flip depending on whether this user is the customer.
     */
    fun parseOrderDto(o: JSONObject, myUsername: String): OrderDto {
        val customer = o.optJSONObject("customer")
        val tailor = o.optJSONObject("tailor")

        val customerUsername = customer?.optStr("username") ?: ""
        // True when the current user placed the order, so the tailor is the other party.
        val isTailorView = customerUsername.equals(myUsername, ignoreCase = true) ||
                (currentUserId > 0 && customer?.optIntSafe("id", 0) == currentUserId)

        // otherParty can be null, for example when no tailor is assigned yet. Every read from it
        // below uses ?. and falls back to a label, 0 or "".
        val otherParty = if (isTailorView) tailor else customer
        val otherPartyName = otherParty?.optStr("business_name")?.takeIf { it.isNotBlank() }
            ?: otherParty?.optStr("username")
            ?: if (isTailorView) "در انتظار انتخاب خیاط" else "کاربر نژوا"

        var firstImageUrl = ""
        val itemsArray = o.optJSONArray("images")
        if (itemsArray != null && itemsArray.length() > 0) {
            // Only the first entry of images is used. It may be an object with image_url or image,
            // or a bare URL string. Any other type leaves firstImageUrl empty.
            when (val first = itemsArray.opt(0)) {
                is JSONObject -> firstImageUrl = AndroidUtilities.resolveMediaUrl(first.optStr("image_url").takeIf { it.isNotBlank() } ?: first.optStr("image"))
                is String -> firstImageUrl = AndroidUtilities.resolveMediaUrl(first)
            }
        }

        val final = o.optLongSafe("final_price", 0L)
        val agreed = o.optLongSafe("agreed_price", 0L)
        val total = o.optLongSafe("total_price", 0L)
        val budget = o.optLongSafe("budget", 0L)
        // Price precedence is final, then agreed, then total, then budget, and only a positive
        // value counts. For example, final 0, agreed 500000 and total 600000 gives 500000. If all
        // four are zero or negative, budget is shown as it is.
        val displayPrice = when {
            final > 0 -> final
            agreed > 0 -> agreed
            total > 0 -> total
            else -> budget
        }
        
        // A missing tailor wins over isTailorView, so an order with no tailor is
        // "open_requisition" even when the current user placed it.
        val deployedType = when {
            tailor == null -> "open_requisition"
            isTailorView -> "customer"
            else -> "tailor"
        }

        // estimated_days is read first and final_days is its fallback. A result of 0 or less means
        // there is no estimate, so deadline falls back to the fixed label.
        val estimatedDays = o.optIntSafe("estimated_days", o.optIntSafe("final_days", 0))
        // A server-formatted deadline_jalali takes priority. Otherwise 7 days becomes the number 7
        // in Persian digits followed by the day suffix.
        val deadline = o.optStr("deadline_jalali").takeIf { it.isNotBlank() }
            ?: if (estimatedDays > 0) {
                val suffix = " روز"
                "${AndroidUtilities.toPersianDigits(estimatedDays.toString())}$suffix"
            } else "طبق توافق"
            
        // City and province on the order override those of the other party. Blank parts are
        // dropped before joining, so a city alone gives just the city with no separator.
        val city = o.optStr("city").takeIf { it.isNotBlank() } ?: otherParty?.optStr("city") ?: ""
        val province = o.optStr("province").takeIf { it.isNotBlank() } ?: otherParty?.optStr("province") ?: ""
        val locationName = listOf(province, city)
            .filter { it.isNotBlank() }.joinToString(" / ")

        return OrderDto(
            id = o.optIntSafe("id"),
            code = o.optStr("code", "#${o.optIntSafe("id")}"),
            type = deployedType,
            title = o.optStr("title", o.optStr("clothing_type", "سفارش دوخت")),
            clothingType = o.optStr("clothing_type", o.optStr("title", "سفارش سفارشی")),
            description = o.optStr("description"),
            status = o.optStr("status", "pending"),
            statusDisplay = o.optStr("status_display", o.optStr("status", "در انتظار")),
            currentStage = o.optStr("current_stage", o.optStr("status", "pending")),
            stageDisplay = o.optStr("stage_display", o.optStr("status_display", "")),
            isPaid = o.optBoolSafe("is_paid", false),
            escrowHeld = o.optLongSafe("escrow_held", 0L),
            price = displayPrice,
            createdAt = o.optStr("created_jalali").takeIf { it.isNotBlank() }
                ?: AndroidUtilities.formatRelativeTimePersian(o.optStr("created_at")),
            deadline = deadline,
            location = locationName,
            coupledId = otherParty?.optIntSafe("id") ?: 0,
            coupledUsername = otherParty?.optStr("username") ?: "",
            other_party_name = otherPartyName,
            coupledAvatarUrl = AndroidUtilities.resolveMediaUrl(otherParty?.optStr("avatar_url")),
            other_party_verified = if (otherParty != null) {
                otherParty.optBoolSafe("is_verified") || otherParty.optBoolSafe("is_tailor_verified")
            } else false,
            note = "",
            imageUrl = firstImageUrl,
            trackingCode = o.optStr("tracking_code"),
            measurements = o.optJSONObject("measurements")?.toString() ?: o.optStr("measurements", "{}"),
            
            buyerId = customer?.optIntSafe("id") ?: 0,
            tailorId = tailor?.optIntSafe("id") ?: 0,
            budget = budget,
            deposit_amount = o.optLongSafe("deposit_amount", 0L),
            estimated_days = estimatedDays,
            clothing_type = o.optStr("clothing_type"),
            city = city,
            updated_at = o.optStr("updated_at")
        )
    }

}
