package com.caltero.app.core

import java.io.IOException
import org.json.JSONArray
import org.json.JSONObject

object ApiClient {

    fun awardTailoringRequest(requestId: Int, proposalId: Int, onDone: (Result<JSONObject>) -> Unit) {
        postJson("tailoring/requests/$requestId/award/", JSONObject().put("proposal_id", proposalId), onDone = onDone)
    }

    fun startNegotiation(proposalId: Int, onDone: (Result<NegotiationDto>) -> Unit) {
        postJson("tailoring/negotiations/start/", JSONObject().put("proposal_id", proposalId)) { result ->
            result.onSuccess { obj ->
                if (obj.optString("status") == "success" && obj.has("negotiation")) {
                    // getJSONObject throws if "negotiation" is present but is not an object.
                    onDone(Result.success(NegotiationDto.fromJson(obj.getJSONObject("negotiation"))))
                } else {
                    onDone(Result.failure(IOException(obj.optString("message", "خطا در ایجاد گفتگوی دوجانبه"))))
                }
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    fun fetchNegotiationMessages(negId: Int, onDone: (Result<List<NegotiationMessageDto>>) -> Unit) {
        getJson("tailoring/negotiations/$negId/messages/", true) { result ->
            result.onSuccess { obj ->
                val arr = obj.optJSONArray("results") ?: JSONArray()
                val out = mutableListOf<NegotiationMessageDto>()
                for (i in 0 until arr.length()) {
                    // Every element must be a JSON object. getJSONObject throws on any other
                    // element type.
                    out.add(NegotiationMessageDto.fromJson(arr.getJSONObject(i)))
                }
                onDone(Result.success(out))
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    fun sendNegotiationMessage(
        negId: Int, body: String, messageType: String = "text", proposedPriceRial: Long = 0, proposedDays: Int = 0,
        onDone: (Result<NegotiationMessageDto>) -> Unit
    ) {
        // The body is trimmed before sending, so whitespace-only input goes out as an empty
        // string.
        val payload = JSONObject().put("message_type", messageType).put("body", body.trim())
        // Proposed terms are only sent when both price and days are set
        if (proposedPriceRial > 0 && proposedDays > 0) {
            payload.put("proposed_terms", JSONObject().put("price", proposedPriceRial).put("days", proposedDays))
        }
        postJson("tailoring/negotiations/$negId/messages/", payload) { result ->
            result.onSuccess { obj ->
                if (obj.has("message_obj")) {
                    onDone(Result.success(NegotiationMessageDto.fromJson(obj.getJSONObject("message_obj"))))
                } else {
                    // A response without "message_obj" is reported as NegotiationBlockedException
                    // rather than IOException, so callers can tell a refused message apart from a
                    // transport failure. The server's "body" text is preferred as its message,
                    // with a fixed fallback.
                    onDone(Result.failure(NegotiationBlockedException(obj.optString("body", "ارتباط موقت برقرار نشد."))))
                }
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    fun prepareAgreement(proposalId: Int, onDone: (Result<AgreementDto>) -> Unit) {
        postJson("tailoring/agreements/prepare/", JSONObject().put("proposal_id", proposalId)) { result ->
            result.onSuccess { obj ->
                if (obj.optString("status") == "success" && obj.has("agreement")) {
                    onDone(Result.success(AgreementDto.fromJson(obj.getJSONObject("agreement"))))
                } else {
                    onDone(Result.failure(IOException(obj.optString("message", "خطا در صدور لایحه بلاکچین"))))
                }
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    fun fetchAgreements(onDone: (Result<List<AgreementDto>>) -> Unit) {
        getJson("tailoring/agreements/", true) { result ->
            result.onSuccess { obj ->
                val arr = obj.optJSONArray("results") ?: JSONArray()
                val out = mutableListOf<AgreementDto>()
                for (i in 0 until arr.length()) {
                    out.add(AgreementDto.fromJson(arr.getJSONObject(i)))
                }
                onDone(Result.success(out))
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    fun approveAgreementStage(agreementId: Int, stageKey: String, onDone: (Result<AgreementDto>) -> Unit) {
        postJson("tailoring/agreements/$agreementId/approve_stage/", JSONObject().put("stage_key", stageKey)) { result ->
            result.onSuccess { obj ->
                if (obj.optString("status") == "success" && obj.has("agreement")) {
                    onDone(Result.success(AgreementDto.fromJson(obj.getJSONObject("agreement"))))
                } else {
                    onDone(Result.failure(IOException(obj.optString("message", "خطا در تأیید مرحله پروژه"))))
                }
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    fun crystallizeAgreement(agreementId: Int, onDone: (Result<JSONObject>) -> Unit) {
        postJson("tailoring/agreements/$agreementId/crystallize/", JSONObject(), onDone = onDone)
    }

    // =============================================
    // Verification
    // =============================================
    fun fetchVerificationStatus(onDone: (Result<JSONObject>) -> Unit) {
        getJson("verification/request/", true, onDone)
    }

    fun submitVerificationRequest(
        type: String,
        firstName: String,
        lastName: String,
        nationalId: String,
        workshopPhone: String,
        workshopAddress: String,
        specialization: String,
        tailoringExperience: String = "",
        businessName: String = "",
        storeCategory: String = "clothing",
        nationalCardFront: AndroidUtilities.PickedFileData? = null,
        nationalCardBack: AndroidUtilities.PickedFileData? = null,
        birthCertificate: AndroidUtilities.PickedFileData? = null,
        commitmentSelfie: AndroidUtilities.PickedFileData? = null,
        productSamples: List<AndroidUtilities.PickedFileData> = emptyList(),
        onDone: (Result<JSONObject>) -> Unit,
    ) {
        // All text fields are always sent, even when empty. Every value except verification_type
        // is trimmed.
        val fields = mutableMapOf(
            "verification_type" to type,
            "first_name" to firstName.trim(),
            "last_name" to lastName.trim(),
            "national_id" to nationalId.trim(),
            "workshop_phone" to workshopPhone.trim(),
            "workshop_address" to workshopAddress.trim(),
            "specialization_text" to specialization.trim(),
            "tailoring_experience" to tailoringExperience.trim(),
            "business_name" to businessName.trim(),
            "store_category" to storeCategory.trim(),
        )

        // Only the documents that were supplied become parts. Null files are left out instead of
        // being sent empty.
        val files = mutableListOf<MultipartFilePart>()
        if (nationalCardFront != null) files.add(MultipartFilePart("national_card_front", nationalCardFront.fileName, nationalCardFront.mimeType, nationalCardFront.bytes))
        if (nationalCardBack != null) files.add(MultipartFilePart("national_card_back", nationalCardBack.fileName, nationalCardBack.mimeType, nationalCardBack.bytes))
        if (birthCertificate != null) files.add(MultipartFilePart("birth_certificate_image", birthCertificate.fileName, birthCertificate.mimeType, birthCertificate.bytes))
        if (commitmentSelfie != null) files.add(MultipartFilePart("commitment_selfie", commitmentSelfie.fileName, commitmentSelfie.mimeType, commitmentSelfie.bytes))
        // Every sample is sent under the same field name "product_samples", so one part is added
        // per file in list order. An empty list adds none.
        productSamples.forEach { sample ->
            files.add(MultipartFilePart("product_samples", sample.fileName, sample.mimeType, sample.bytes))
        }

        postMultipart("verification/request/", fields, files, onDone = onDone)
    }

    // =============================================
    // Premium Plans
    // =============================================
    fun fetchPremiumPlans(onDone: (Result<List<PremiumPlanDto>>) -> Unit) {
        // This is the only list fetch here that passes false as the second argument to getJson.
        getJson("premium/plans/", false) { result ->
            result.onSuccess { obj ->
                val arr = obj.optJSONArray("results") ?: JSONArray()
                val out = mutableListOf<PremiumPlanDto>()
                for (i in 0 until arr.length()) {
                    out.add(PremiumPlanDto.fromJson(arr.getJSONObject(i)))
                }
                onDone(Result.success(out))
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    /**
     * "mobile" is always true for requests from this client.
     */
    fun subscribePremium(planId: String, paymentMethod: String = "wallet", onDone: (Result<JSONObject>) -> Unit) {
        val payload = JSONObject()
            .put("plan_id", planId)
            .put("payment_method", paymentMethod)
            .put("mobile", true)
        postJson("premium/subscribe/", payload, onDone = onDone)
    }

    // =============================================
    // Support Tickets
    // =============================================
    fun fetchSupportTickets(onDone: (Result<JSONObject>) -> Unit) {
        getJson("support-tickets/", true, onDone)
    }

    fun createSupportTicket(title: String, content: String, category: String, priority: String = "medium", onDone: (Result<JSONObject>) -> Unit) {
        val payload = JSONObject()
            .put("title", title.trim())
            .put("content", content.trim())
            .put("category", category)
            .put("priority", priority)
        postJson("support-tickets/", payload, onDone = onDone)
    }

    fun replySupportTicket(ticketId: Int, content: String, onDone: (Result<JSONObject>) -> Unit) {
        postJson("support-tickets/$ticketId/reply/", JSONObject().put("content", content.trim()), onDone = onDone)
    }

    fun closeSupportTicket(ticketId: Int, onDone: (Result<JSONObject>) -> Unit) {
        postJson("support-tickets/$ticketId/close/", JSONObject(), onDone = onDone)
    }

    // =============================================
    // Fraud Reports
    // =============================================
    fun submitFraudReport(suspectId: Int, orderId: Int = 0, title: String, description: String, onDone: (Result<JSONObject>) -> Unit) {
        val payload = JSONObject()
            .put("suspect_id", suspectId)
            .put("title", title.trim())
            .put("description", description.trim())
        // An orderId of 0 or less leaves "order" out of the payload, so a report can name only a
        // suspect.
        if (orderId > 0) {
            payload.put("order", orderId)
        }
        postJson("fraud-reports/", payload, onDone = onDone)
    }

    /**
     * This posts to the same endpoint as the overload above, with "suspect_id" and "order" chosen
     * by targetType.
     */
    fun submitFraudReport(targetType: String, targetId: Int, reason: String, description: String, onDone: (Result<JSONObject>) -> Unit) {
        val payload = JSONObject()
            .put("title", reason.trim())
            .put("description", description.trim())
        // Only "user" and "order" attach a target. Any other targetType sends just the title and
        // description.
        if (targetType == "user") {
            payload.put("suspect_id", targetId)
        }
        if (targetType == "order") {
            payload.put("order", targetId)
        }
        postJson("fraud-reports/", payload, onDone = onDone)
    }

    // =============================================
    // Addresses
    // =============================================
    fun fetchUserAddresses(onDone: (Result<JSONObject>) -> Unit) {
        getJson("user-addresses/", true, onDone)
    }

    fun saveUserAddress(title: String, province: String, city: String, address: String, postalCode: String, landline: String = "", isDefault: Boolean = false, addressId: Int = 0, onDone: (Result<JSONObject>) -> Unit) {
        val payload = JSONObject()
            .put("title", title.trim())
            .put("province", province.trim())
            .put("city", city.trim())
            .put("address", address.trim())
            .put("postal_code", postalCode.trim())
            .put("landline", landline.trim())
            .put("is_default", isDefault)
        // An existing address is updated, a new one is created
        if (addressId > 0) {
            patchJson("user-addresses/$addressId/", payload, onDone = onDone)
        } else {
            postJson("user-addresses/", payload, onDone = onDone)
        }
    }

    fun deleteUserAddress(addressId: Int, onDone: (Result<JSONObject>) -> Unit) {
        deleteJson("user-addresses/$addressId/", onDone = onDone)
    }

    // =============================================
    // Measurements
    // =============================================
    fun fetchMeasurements(onDone: (Result<List<MeasurementProfileDto>>) -> Unit) {
        getJson("measurements/", true) { result ->
            result.onSuccess { obj ->
                val arr = obj.optJSONArray("results") ?: JSONArray()
                val out = mutableListOf<MeasurementProfileDto>()
                for (i in 0 until arr.length()) {
                    out.add(MeasurementProfileDto.fromJson(arr.getJSONObject(i)))
                }
                onDone(Result.success(out))
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    fun saveMeasurement(dto: MeasurementProfileDto, onDone: (Result<MeasurementProfileDto>) -> Unit) {
        val payload = JSONObject()
            .put("title", dto.title.trim())
            .put("chest", dto.chestCm)
            .put("waist", dto.waistCm)
            .put("hips", dto.hipsCm)
            .put("sleeve_length", dto.sleeveCm)
            .put("shirt_length", dto.shirtLengthCm)
            .put("pants_length", dto.pantsLengthCm)
            .put("shoulder_width", dto.shoulderCm)
            .put("collar", dto.collarCm)

        // An id of 0 or less marks a profile that has not been saved yet.
        val url = if (dto.id > 0) {
            "measurements/${dto.id}/"
        } else {
            "measurements/"
        }
        // This must use the same test as url above, so a positive id always pairs PATCH with the
        // item path and anything else pairs POST with the collection path.
        val method = if (dto.id > 0) "PATCH" else "POST"
        // This goes through request directly instead of postJson or patchJson, because the HTTP
        // method is chosen at runtime.
        runAsync(
            call = {
                val raw = request(method, url, payload, true)
                runCatching { Result.success(JSONObject(raw)) }.getOrElse { Result.failure(it) }
            },
            onDone = { result ->
                result.onSuccess { obj ->
                    onDone(Result.success(MeasurementProfileDto.fromJson(obj)))
                }.onFailure { onDone(Result.failure(it)) }
            }
        )
    }

    fun deleteMeasurement(id: Int, onDone: (Result<JSONObject>) -> Unit) {
        deleteJson("measurements/$id/", onDone = onDone)
    }

    // =============================================
    // App Preferences
    // =============================================
    fun fetchAppPreferences(onDone: (Result<AppPreferencesDto>) -> Unit) {
        getJson("app/preferences/", true) { result ->
            result.onSuccess { obj ->
                onDone(Result.success(AppPreferencesDto.fromJson(obj)))
            }.onFailure { onDone(Result.failure(it)) }
        }
    }

    /**
     * onDone defaults to a no-op, so callers may send updates without waiting for the result.
     */
    fun updateAppPreferences(updates: Map<String, Any>, onDone: (Result<JSONObject>) -> Unit = {}) {
        val payload = JSONObject()
        // Keys and values are copied as given. An empty map sends an empty PATCH body.
        updates.forEach { (key, value) ->
            payload.put(key, value)
        }
        patchJson("app/preferences/", payload, onDone = onDone)
    }
}
