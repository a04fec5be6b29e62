package com.caltero.app.ui.ads

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.caltero.app.CalteroApiClient
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.theme.CalteroUiUx

import org.json.JSONArray
import org.json.JSONObject

import kotlin.math.roundToInt

/**
 * Sends the campaign (POST ads/api/promote/); on success the form is cleared and the user's
 * campaigns are read again (GET ads/api/center/) into onCampaignsChange.
 */
@Composable
fun AdsSubmitButton(
    isSubmitting: Boolean,
    repository: CalteroRepository,
    costToman: Long,
    adType: String,
    targetViews: Float,
    adTitle: String,
    adCaption: String,
    ctaText: String,
    redirectUrl: String,
    selectedPostId: Int?,
    selectedProductId: Int?,
    onCampaignsChange: (List<AdCampaign>) -> Unit,
    onSubmittingChange: (Boolean) -> Unit,
    onErrorChange: (String?) -> Unit,
    onSuccessChange: (String?) -> Unit,
    onFormClear: () -> Unit
) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 6.dp)
                .height(52.dp)
                .clip(RoundedCornerShape(26.dp))
                .background(
                    if (isSubmitting) CalteroUiUx.surfaceInput else CalteroUiUx.primary
                )
                .clickable(enabled = !isSubmitting) {
                    // Setting busy first disables the click handler until a callback clears it, so
                    // a second tap cannot send a duplicate campaign. Old messages are cleared so
                    // only this attempt's outcome shows.
                    onSubmittingChange(true)
                    onErrorChange(null)
                    onSuccessChange(null)
                    val payload = JSONObject().apply {
                        put("ad_type", adType)
                        // The float target is rounded to a whole view count, e.g. 1499.6 becomes
                        // 1500.
                        put("target_views", targetViews.roundToInt())
                        put("title", adTitle.trim())
                        put("caption", adCaption.trim())
                        // A blank call-to-action falls back to a default label, so the field is
                        // always sent non-empty.
                        put("cta_text", ctaText.trim().ifBlank { "مشاهده" })
                        // The link key is left out entirely when blank rather than sent as an
                        // empty string.
                        if (redirectUrl.isNotBlank()) put("link", redirectUrl.trim())
                        // An id is sent only when it matches the chosen ad type, so a selection
                        // left over from another type is not submitted.
                        if (adType == "promoted_post" && selectedPostId != null) put("post_id", selectedPostId)
                        if (adType == "promoted_product" && selectedProductId != null) put(
                            "product_id",
                            selectedProductId
                        )
                    }
                    repository.api.promoteAd(payload, object : CalteroApiClient.Callback<JSONObject> {
                        override fun onSuccess(result: JSONObject) {
                            // Busy is cleared in both callbacks so the button is re-enabled
                            // whether the request succeeds or fails.
                            onSubmittingChange(false)
                            onSuccessChange(result.optString("message", "کمپین تبلیغ با موفقیت ثبت شد."))
                            onFormClear()
                            // Refresh the campaign list after a successful submission
                            repository.api.getAdCenter(object : CalteroApiClient.Callback<JSONObject> {
                                override fun onSuccess(result: JSONObject) {
                                    // A response without a campaigns array yields an empty list,
                                    // replacing the shown campaigns.
                                    val campaignsJson = result.optJSONArray("campaigns") ?: JSONArray()
                                    onCampaignsChange(JSONArrayToCampaignList(campaignsJson))
                                }

                                // A failed refresh is ignored; the success message stays and the
                                // old list remains.
                                override fun onError(message: String) {}
                            })
                        }

                        override fun onError(message: String) {
                            onSubmittingChange(false)
                            // A blank error message falls back to a generic failure text.
                            onErrorChange(message.ifBlank { "خطا در ثبت تبلیغ" })
                        }
                    })
                },
            contentAlignment = Alignment.Center
        ) {
            // While busy, the spinner replaces the price label, and the background switches to the
            // input surface color.
            if (isSubmitting) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
            } else {
                Text("شروع کمپین • ${formatPrice(costToman)} تومان", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
}
