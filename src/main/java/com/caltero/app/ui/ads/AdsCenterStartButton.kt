package com.caltero.app.ui.ads

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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

private class AdsCenterStartButton(
    private val isBusy: MutableState<Boolean>,
    private val repository: CalteroRepository,
    private val error: MutableState<String?>,
    private val success: MutableState<String?>,
    private val adType: MutableState<String>,
    private val targetViews: MutableState<Float>,
    private val title: MutableState<String>,
    private val caption: MutableState<String>,
    private val ctaText: MutableState<String>,
    private val link: MutableState<String>,
    private val selectedPostId: MutableState<Int?>,
    private val selectedProductId: MutableState<Int?>,
    private val campaigns: MutableState<List<AdCampaign>>,
    private val costToman: Long
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 6.dp)
                .height(52.dp)
                .clip(RoundedCornerShape(26.dp))
                .background(
                    if (isBusy.value) CalteroUiUx.surfaceInput else CalteroUiUx.primary
                )
                .clickable(enabled = !isBusy.value) {
                    // Setting busy first disables the click handler until a callback clears it, so
                    // a second tap cannot send a duplicate campaign. Old messages are cleared so
                    // only this attempt's outcome shows.
                    isBusy.value = true
                    error.value = null
                    success.value = null
                    val payload = JSONObject().apply {
                        put("ad_type", adType.value)
                        // The float target is rounded to a whole view count, e.g. 1499.6 becomes
                        // 1500.
                        put("target_views", targetViews.value.roundToInt())
                        put("title", title.value.trim())
                        put("caption", caption.value.trim())
                        // A blank call-to-action falls back to a default label, so the field is
                        // always sent non-empty.
                        put("cta_text", ctaText.value.trim().ifBlank { "مشاهده" })
                        // The link key is left out entirely when blank rather than sent as an
                        // empty string.
                        if (link.value.isNotBlank()) put("link", link.value.trim())
                        // An id is sent only when it matches the chosen ad type, so a selection
                        // left over from another type is not submitted.
                        if (adType.value == "promoted_post" && selectedPostId.value != null) put("post_id", selectedPostId.value)
                        if (adType.value == "promoted_product" && selectedProductId.value != null) put(
                            "product_id",
                            selectedProductId.value
                        )
                    }
                    repository.api.promoteAd(payload, object : CalteroApiClient.Callback {
                        override fun onSuccess(result: JSONObject) {
                            // Busy is cleared in both callbacks so the button is re-enabled
                            // whether the request succeeds or fails.
                            isBusy.value = false
                            success.value = result.optString("message", "کمپین تبلیغ با موفقیت ثبت شد.")
                            // Refresh the campaign list after a successful submission
                            repository.api.getAdCenter(object : CalteroApiClient.Callback {
                                override fun onSuccess(result: JSONObject) {
                                    // A response without a campaigns array yields an empty list,
                                    // replacing the shown campaigns.
                                    val campaignsJson = result.optJSONArray("campaigns") ?: JSONArray()
                                    campaigns.value = JSONArrayToCampaignList(campaignsJson)
                                }

                                // A failed refresh is ignored; the success message stays and the
                                // old list remains.
                                override fun onError(message: String?) {}
                            })
                        }

                        override fun onError(message: String?) {
                            isBusy.value = false
                            // A null error message falls back to a generic failure text.
                            error.value = message ?: "خطا در ثبت تبلیغ"
                        }
                    })
                },
            contentAlignment = Alignment.Center
        ) {
            // While busy, the spinner replaces the price label, and the background switches to the
            // input surface color.
            if (isBusy.value) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
            } else {
                Text("شروع کمپین • ${formatPrice(costToman)} تومان", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
