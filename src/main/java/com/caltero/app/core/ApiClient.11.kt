package com.caltero.app.core

import com.caltero.app.R
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONObject

object ApiClient {

    /**
     * Resolved once on first use; if the app context is not set yet at that moment, the emulator
     * host fallback is cached for the rest of the process.
     */
    private val BASE_URL: String by lazy {
        AppCore.appContext?.getString(R.string.dev_api_base_url) ?: "http://10.0.2.2:8000/api/v1"
    }

    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Nullable callback with no handler by default; nothing in this object invokes it.
     */
    var onAuthExpired: (() -> Unit)? = null

    data class MultipartFilePart(
        val fieldName: String,
        val fileName: String,
        val mimeType: String,
        val bytes: ByteArray,
    )

    private fun placeholderAssetBase(): String? {
        val base = AppCore.appContext?.getString(R.string.placeholder_asset_base_url)?.trim().orEmpty()
        /**
         * A blank or unset resource returns null, so callers fall back to paths derived from
         * BASE_URL; a trailing slash is dropped so joining with "/" never doubles it.
         */
        return base.takeIf { it.isNotBlank() }?.trimEnd('/')
    }

    fun placeholderCapURL(): String {
        placeholderAssetBase()?.let { return "$it/cap.svg" }
        val base = BASE_URL.trimEnd('/')
        val root = if (base.endsWith("/api/v1")) base.substring(0, base.length - "/api/v1".length) else base
        return "$root/media/seed/cap.svg"
    }

    fun placeholderVideoURL(): String {
        placeholderAssetBase()?.let { return "$it/placeholder.mp4" }
        val base = BASE_URL.trimEnd('/')
        // Same root derivation as placeholderCapURL; the two must stay in step so both assets
        // resolve under one server root.
        val root = if (base.endsWith("/api/v1")) base.substring(0, base.length - "/api/v1".length) else base
        return "$root/media/seed/placeholder.mp4"
    }

    fun connectWebSocket() {}

    fun parseTailoringRequestDto(r: JSONObject): TailoringRequestDto {
        val customerObj = r.optJSONObject("customer")
        val orderTypeObj = r.optJSONObject("order_type")
        val customerName = customerObj?.optStr("username") ?: ""
        return TailoringRequestDto(
            id = r.optIntSafe("id"),
            code = r.optStr("code", "#${r.optIntSafe("id")}"),
            title = r.optStr("title"),
            orderType = orderTypeObj?.optStr("name") ?: r.optStr("request_type", "سفارش دوخت"),
            description = r.optStr("description"),
            budgetMin = r.optLongSafe("budget_min", 0L),
            budgetMax = r.optLongSafe("budget_max", 0L),
            deadlineDays = r.optIntSafe("deadline_days", 14),
            location = listOf(r.optStr("province"), r.optStr("city")).filter { !it.isNullOrBlank() }.joinToString(" / "),
            status = r.optStr("status", "open"),
            statusDisplay = r.optStr("status_display", r.optStr("status")),
            proposalsCount = r.optIntSafe("proposals_count", 0),
            customerName = customerName,
            customerPublicName = customerObj?.optStr("display_name")?.ifBlank { customerName } ?: "مشتری",
            customerAvatarURL = AndroidUtilities.resolveMediaUrl(customerObj?.optStr("avatar_url")),
            isMine = currentUserId > 0 && customerObj?.optIntSafe("id") == currentUserId || currentUsername.isNotBlank() && customerName.equals(currentUsername, ignoreCase = true),
            createdAtRelativePersian = AndroidUtilities.formatRelativeTimePersian(r.optStr("created_at")),
            coverImageURL = AndroidUtilities.resolveMediaUrl(r.optStr("cover_image")),
        )
    }

    fun parseProposalDto(p: JSONObject): ProposalDto {
        val tailorObj = p.optJSONObject("tailor")
        return ProposalDto(
            id = p.optIntSafe("id"),
            requestId = p.optIntSafe("request"),
            requestTitle = p.optStr("request_title"),
            tailorName = tailorObj?.optStr("username") ?: "",
            tailorPublicName = tailorObj?.let { it.optStr("display_name")?.ifBlank { it.optStr("username") } } ?: "",
            tailorAvatarURL = AndroidUtilities.resolveMediaUrl(tailorObj?.optStr("avatar_url")),
            tailorIsVerified = tailorObj?.optBoolSafe("is_tailor_verified") ?: false,
            tailorRating = (tailorObj?.optDoubleSafe("rating", 5.0) ?: 5.0).toFloat(),
            proposedPrice = p.optLongSafe("proposed_price", 0L),
            proposedDays = p.optIntSafe("proposed_days", 0),
            coverLetter = p.optStr("cover_letter"),
            status = p.optStr("status", "submitted"),
            statusDisplay = p.optStr("status_display", p.optStr("status")),
            revisionNumber = p.optIntSafe("revision_number", 1),
            negotiationId = p.optIntSafe("negotiation_id", 0),
            createdAtRelativePersian = AndroidUtilities.formatRelativeTimePersian(p.optStr("created_at")),
        )
    }

    fun parseNegotiationDto(n: JSONObject): NegotiationDto {
        val customer = n.optJSONObject("customer")
        val tailor = n.optJSONObject("tailor")
        // Agreed price and days come from the terms on the last message only; without a last
        // message or terms both stay 0.
        val terms = n.optJSONObject("last_message")?.optJSONObject("proposed_terms")
        return NegotiationDto(
            id = n.optIntSafe("id"),
            requestId = n.optIntSafe("request"),
            proposalId = n.optIntSafe("proposal"),
            requestTitle = n.optStr("request_title"),
            customerName = customer?.optStr("username") ?: "",
            customerPublicName = customer?.optStr("display_name") ?: "",
            tailorName = tailor?.optStr("username") ?: "",
            tailorPublicName = tailor?.optStr("display_name") ?: "",
            status = n.optStr("status", "active"),
            agreedPrice = terms?.optLongSafe("price", 0L) ?: 0L,
            agreedDays = terms?.optIntSafe("days", 0) ?: 0,
            updatedAtRelativePersian = AndroidUtilities.formatRelativeTimePersian(n.optStr("updated_at").ifBlank { n.optStr("created_at") }),
        )
    }

    fun parseNegotiationMessageDto(m: JSONObject): NegotiationMessageDto {
        val senderObj = m.optJSONObject("sender")
        val senderName = senderObj?.optStr("username") ?: ""
        return NegotiationMessageDto(
            id = m.optIntSafe("id"),
            senderName = senderName,
            senderPublicName = senderObj?.optStr("display_name")?.ifBlank { senderName } ?: "کاربر",
            isMine = currentUserId > 0 && senderObj?.optIntSafe("id") == currentUserId || currentUsername.isNotBlank() && senderName.equals(currentUsername, ignoreCase = true),
            messageType = m.optStr("message_type", "text"),
            body = m.optStr("body"),
            proposedPrice = m.optJSONObject("proposed_terms")?.optLongSafe("price", 0L) ?: 0L,
            proposedDays = m.optJSONObject("proposed_terms")?.optIntSafe("days", 0) ?: 0,
            attachmentURL = AndroidUtilities.resolveMediaUrl(m.optStr("attachment_url")),
            createdAtPersian = AndroidUtilities.formatChatTimePersian(m.optStr("created_at")),
        )
    }

    fun parseAgreementDto(a: JSONObject): AgreementDto {
        val financial = a.optJSONObject("financial_terms")
        return AgreementDto(
            id = a.optIntSafe("id"),
            requestId = a.optIntSafe("request"),
            proposalId = a.optIntSafe("proposal"),
            requestTitle = a.optStr("request_title", "توافق‌نامه دوخت"),
            agreedPrice = a.optLongSafe("final_price", 0L),
            depositAmount = financial?.optLongSafe("deposit_amount", 0L) ?: 0L,
            deliveryDays = a.optIntSafe("final_days", 0),
            revisionLimit = 6,
            status = a.optStr("status", "draft"),
            statusDisplay = a.optStr("status_display", a.optStr("status")),
            orderId = a.optIntSafe("order_id", 0),
            createdAtRelativePersian = AndroidUtilities.formatRelativeTimePersian(a.optStr("created_at")),
        )
    }

    fun parseAdDto(a: JSONObject): SponsoredAdDto {
        // Accepts either "advertiser" or "user" as the owner object, preferring "advertiser".
        val advertiser = a.optJSONObject("advertiser") ?: a.optJSONObject("user")
        return SponsoredAdDto(
            id = a.optIntSafe("id"),
            adType = a.optStr("ad_type"),
            title = a.optStr("title", "تبلیغ نژوا"),
            caption = a.optStr("caption"),
            ctaText = a.optStr("cta_text", "مشاهده"),
            imageURL = AndroidUtilities.resolveMediaUrl(a.optStr("image_url").ifBlank { a.optStr("media_url") }),
            destinationUrl = a.optStr("link"),
            postId = a.optIntSafe("post_id", 0),
            productId = a.optIntSafe("product_id", 0),
            authorName = advertiser?.optStr("username") ?: "",
            authorPublicName = advertiser?.let { it.optStr("business_name")?.ifBlank { it.optStr("username") } } ?: "",
        )
    }
}
